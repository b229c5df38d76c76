package com.valtarex.lib.net;

import com.valtarex.lib.debug.Trace;

/**
 * Provides static accessors for this native library
 */
public class NetworkingNativeLibrary {

	public static final String NAME = "valtarexnet";

	public static final String TRACE_CTXT = decode(toChars(""));

	/**
	 * True if the native library is loaded properly
	 */
	protected static boolean m_isLibraryLoaded = false;

	static {
		// try to load the library
		try {
			System.loadLibrary("valtarexnet");
			m_isLibraryLoaded = true;
			Trace
			.logInfo(
					decode(toChars("")),
					decode(toChars("")));
		} catch (java.lang.UnsatisfiedLinkError ule) { // we couldn't load the
														// library
			Trace
			.logError(
					decode(toChars("")),
					decode(toChars("")),
					ule);
			m_isLibraryLoaded = false;
		}
	}

	/**
	 * Check to see if the library was loaded properly
	 *
	 * @return True if the library is loaded. False is returned otherwise
	 */
	public static boolean isLoaded() {
		return m_isLibraryLoaded;
	}

	// first step of decoding the stored strings
	private static char[] toChars(String s) {
		char chs[] = s.toCharArray();
		if (chs.length == 1)
		{
			chs[0]=(char)(chs[0] ^ 41);
		}
		return chs;
	}

	// second step of decoding the stored strings
	private static String decode(char[] chs) {
		for (int i = 0; i < chs.length; i++)
		{
			chs[i] = (char) (chs[i] ^ (switch (i % 5)
			{
			case 0:
				yield 'G';
			case 1:
				yield 'I';
			case 2:
				yield '\42';
			case 3:
				yield 'P';
			default:
				yield ')';
			}));
		}
		return new String(chs).intern();
	}
}
