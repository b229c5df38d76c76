/*
 * Holds whether Trace filters and whether the filter is inclusive or exclusive, plus the context
 * and message text it filters by. The filter starts off and inclusive, and both texts start empty.
 */
package com.valtarex.lib.debug;

/**
 * The context and message filter of Trace: off, inclusive or exclusive.
 */
class TraceFilter
{
    private boolean enabled = false;

    private boolean exclusive = false;

    private String contextFilter = "";

    private String messageFilter = "";

    void enableFilter(boolean enable, boolean isExclusive)
    {
        enabled = enable;
        exclusive = isExclusive;
    }

    void setContextFilter(String filter)
    {
        // A null filter is stored as an empty string, so getContextFilter and getMessageFilter
        // never return null.
        contextFilter = (filter == null) ? "" : filter;
    }

    void setMessageFilter(String filter)
    {
        messageFilter = (filter == null) ? "" : filter;
    }

    boolean isEnabled()
    {
        return (enabled);
    }

    boolean isFilterExclusive()
    {
        return (exclusive);
    }

    String getContextFilter()
    {
        return (contextFilter);
    }

    String getMessageFilter()
    {
        return (messageFilter);
    }
}
