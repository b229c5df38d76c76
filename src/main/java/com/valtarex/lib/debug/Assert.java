package com.valtarex.lib.debug;

import javax.swing.SwingUtilities;

public class Assert {

    public static final String TRACE_CONTEXT = decodeString(encodeChars(""));
    protected static boolean m_bIsEnabled = false;
    public static boolean traceAsserts = false;
    
    private static final String[] messages = {
        decodeString(encodeChars("")),
        decodeString(encodeChars("")),
        decodeString(encodeChars(""))
    };

    /**
     *  Log an assert failure with the given message.
     */
    private static void logFailure(Object message) {
        Trace.logError(messages[2], String.valueOf(message), new Throwable());
    }    

    /**
     * Make sure the given condition is true.
     *
     * When assertions are enabled, logs an error with a stack trace if the given condition is false.
     */
    public static void assertion(boolean condition) {
        if (m_bIsEnabled) {
            if (!condition) {
                logFailure(null);
            }
        }
    }

    /**
     * Make sure the given condition is true.
     *
     * When assertions are enabled, logs the given message with a stack trace if the given condition is false.
     */
    public static void assertion(boolean condition, Object message) {
        if (m_bIsEnabled) {
            if (!condition) {
                logFailure(message);
            }
        }
    }

    /**
     * Make sure we are not running on the event dispatch thread.
     *
     * When assertions are enabled, logs an error with a stack trace if this was called from the event dispatch thread.
     * @see #isEventDispatchThread
     */
    public static void isNotEventDispatchThread() {
        if (m_bIsEnabled) {
            if (SwingUtilities.isEventDispatchThread()) {
                logFailure(messages[0]);
            }
        }
    }

    /**
     * Make sure we are running on the event dispatch thread.
     *
     * When assertions are enabled, logs an error with a stack trace if this was not called from the event dispatch thread.
     * @see SwingUtilities#isEventDispatchThread
     */
    public static void isEventDispatchThread() {
        if (m_bIsEnabled) {
            if (!SwingUtilities.isEventDispatchThread()) {
                logFailure(messages[1]);
            }
        }
    }

    public static void setEnabled(boolean enabled) {
        m_bIsEnabled = enabled;
    }
    private static char[] encodeChars(String in)
    {
        char[] testBytes = in.toCharArray();
        if (testBytes.length == 1)
            testBytes[0] ^= 59;
        return testBytes;
    }

    private static String decodeString(char[] in)
    {
        for (int i = 0, j = in.length; i < j; ++i)
            in[i] ^= i % 5 == 0 ? 'M' : i % 5 == 1 ? 'a' : i % 5 == 2 ? 'H' : i % 5 == 3 ? 25 : 59;
        return new String(in).intern();
    }


}
