/*
 * Holds which kinds of entries Trace writes: info, fine and error messages, and stack traces. Each
 * is switched on or off by itself and all start off.
 */
package com.valtarex.lib.debug;

/**
 * The kinds of entries that Trace writes.
 */
class TraceLevel
{
    private boolean info = false;

    private boolean fine = false;

    private boolean error = false;

    private boolean stackTrace = false;

    void enableInfo(boolean enable)
    {
        info = enable;
    }

    void enableFine(boolean enable)
    {
        fine = enable;
    }

    void enableError(boolean enable)
    {
        error = enable;
    }

    /**
     * This flag is separate from the error flag; neither setter touches the other.
     */
    void enableStackTrace(boolean enable)
    {
        stackTrace = enable;
    }

    boolean isInfoEnabled()
    {
        return (info);
    }

    boolean isFineEnabled()
    {
        return (fine);
    }

    boolean isErrorEnabled()
    {
        return (error);
    }

    boolean isStackTraceEnabled()
    {
        return (stackTrace);
    }
}
