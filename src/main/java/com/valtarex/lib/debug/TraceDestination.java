/*
 * Holds the output switches of Trace, console and file, and whether the file is appended to. All
 * three start off, so isEnabled is false until one output is switched on.
 */
package com.valtarex.lib.debug;

/**
 * Where Trace writes its entries: the console and/or the log file.
 */
class TraceDestination
{
    private boolean consoleOutput = false;

    private boolean fileOutput = false;

    private boolean fileAppend = false;

    void enableConsoleOutput(boolean enable)
    {
        consoleOutput = enable;
    }

    /**
     * Both flags are set in one call, so switching file output on again means stating the append
     * choice again.
     */
    void enableFileOutput(boolean enable, boolean append)
    {
        fileOutput = enable;
        fileAppend = append;
    }

    boolean isConsoleOutputEnabled()
    {
        return (consoleOutput);
    }

    boolean isFileOutputEnabled()
    {
        return (fileOutput);
    }

    boolean isEnabled()
    {
        return (consoleOutput || fileOutput);
    }
}
