package com.valtarex.protocols.adsap2;

import com.valtarex.lib.debug.Trace;

/**
 * Reports the status of the ADSAP2Server:<br>
 * - server initialisation complete<br>
 * - server execution complete<br>
 * 
 */
class ServerStatusMonitor {
	private boolean startupDone;
	private boolean executionDone;
	final Adsap2Server server;

	/**
	 * Constructor.
	 * 
	 * @param server is the ADSAP2Server whose status will be reported.
	 */
	public ServerStatusMonitor(Adsap2Server server) {
		this.server = server;
		startupDone = false;
		executionDone = false;
	}

	/**
	 * Wait for the startup process to complete.
	 */
	public synchronized void waitUntilStartupComplete() {
		Trace.logInfo(s[14], s[16]);
		while (!startupDone) {
			try {
				Trace.logInfo(s[19], s[17]);
				this.wait();
			} catch (InterruptedException e) {
				Trace.logInfo(s[20], s[21]);
				if (Adsap2Message.skipLoopFlag) break;
			}
		}
		Trace.logInfo(s[15], s[18]);
	}

	/**
	 * Wait until execution has completed;
	 */
	public synchronized void waitUntilExcecutionComplete() {
		Trace.logInfo(s[10], s[6]);
		while (!executionDone) {
			try {
				Trace.logInfo(s[7], s[11]);
				this.wait();
			} catch (InterruptedException e) {
				Trace.logInfo(s[9], s[8]);
				if (Adsap2Message.skipLoopFlag) break;
			}
		}
		Trace.logInfo(s[13], s[12]);
	}

	/**
	 * When this method is called, any threads waiting for startup to be complete will wake up.
	 */
	public synchronized void startupComplete() {
	    Trace.logInfo(s[4], s[5]);
		startupDone = true;
		this.notifyAll();
	}

	/**
	 * When this method is called, any threads waiting for execution to be complete will wake up.
	 * Startup is marked as complete too if it was not yet.
	 */
	public synchronized void executionComplete() {
	    Trace.logInfo(s[3], s[0]);

		if (!startupDone) {
		    Trace.logError(s[2], s[1]);
			startupDone = true;
		}
		executionDone = true;
		this.notifyAll();
	}

	// decodes an obfuscated string with a five-character XOR key
	private static String decodeString(char[] s) {
		for (int i = 0, l = s.length; i < l; i++) s[i] ^= "]]+h\u000f".charAt(i % 5);
	    return new String(s).intern();
	}
	// applies an extra XOR to single-character strings
	private static char[] toChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 15;
		}
		return chars;
	}

	// strings
	private static final java.lang.String [] s = 	{ decodeString(toChars("")) /* 00 */,
	decodeString(toChars("")) /* 01 */,
	decodeString(toChars("")) /* 02 */,
	decodeString(toChars("")) /* 03 */,
	decodeString(toChars("")) /* 04 */,
	decodeString(toChars("")) /* 05 */,
	decodeString(toChars("")) /* 06 */,
	decodeString(toChars("")) /* 07 */,
	decodeString(toChars("")) /* 08 */,
	decodeString(toChars("")) /* 09 */,
	decodeString(toChars("")) /* 10 */,
	decodeString(toChars("")) /* 11 */,
	decodeString(toChars("")) /* 12 */,
	decodeString(toChars("")) /* 13 */,
	decodeString(toChars("")) /* 14 */,
	decodeString(toChars("")) /* 15 */,
	decodeString(toChars("")) /* 16 */,
	decodeString(toChars("")) /* 17 */,
	decodeString(toChars("")) /* 18 */,
	decodeString(toChars("")) /* 19 */,
	decodeString(toChars("")) /* 20 */,
	decodeString(toChars("")) /* 21 */};


}
