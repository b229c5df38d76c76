/*
 * Holds which fields Trace writes before each message (date, time, thread and context) and the
 * width set for the context. Every field starts off and the width starts at 0.
 */
package com.valtarex.lib.debug;

/**
 * The fields that Trace writes before each message.
 */
class TraceFormat
{
    private boolean date = false;

    private boolean time = false;

    private boolean thread = false;

    private boolean context = false;

    private int contextWidth = 0;

    void enableDate(boolean enable)
    {
        date = enable;
    }

    void enableTime(boolean enable)
    {
        time = enable;
    }

    void enableThread(boolean enable)
    {
        thread = enable;
    }

    void enableContext(boolean enable)
    {
        context = enable;
    }

    /**
     * The width is stored exactly as given, with no range check; zero and negative values are kept
     * as they are.
     */
    void setContextWidth(int width)
    {
        contextWidth = width;
    }

    boolean isDateEnabled()
    {
        return (date);
    }

    boolean isTimeEnabled()
    {
        return (time);
    }

    boolean isThreadEnabled()
    {
        return (thread);
    }

    boolean isContextEnabled()
    {
        return (context);
    }

    int getContextWidth()
    {
        return (contextWidth);
    }
}
