package com.valtarex.protocols.adsap2;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.util.ThreadContinuous;

/**
 * Thread that periodically runs the inactivity check of the ADSAP2Server unless it is suspended.
 */
class ServerCleanupThread

    extends ThreadContinuous
{
    private boolean suspended = false;
    final Adsap2Server server;

    /**
     * Constructor.
     * 
     * @param server is the Adsap2Server object that this thread will clean up after.
     * @param sleepTimeInMillis is the time delay between attempting the server cleanup.
     */
    ServerCleanupThread(Adsap2Server server, long sleepTimeInMillis) {
        super(sleepTimeInMillis);
        this.server = server;
    }

    protected void performTask() {
        if (!this.suspended) {
            Adsap2Server.runInactivityCheck(this.server);
        }
    }

    public void suspendThread() {
        Trace.logInfo(s[2], s[3]);
        this.suspended = true;
    }

    public void resumeThread() {
        Trace.logInfo(s[1], s[0]);
        this.suspended = false;
    }
    
	// decodes an obfuscated string with a five-character XOR key
    private static String decodeString(char[] s) {
    	for (int i = 0, l = s.length; i < l; i++) s[i] ^= "$$\u001aX)".charAt(i % 5);
	    return new String(s).intern();
    }
	// applies an extra XOR to single-character strings
	private static char[] toChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 41;
		}
		return chars;
	}

	// strings
	private static final java.lang.String [] s = 	{ decodeString(toChars("")) /* 00 */,
	decodeString(toChars("")) /* 01 */,
	decodeString(toChars("")) /* 02 */,
	decodeString(toChars("")) /* 03 */};


}
