package com.valtarex.lib.win32;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;

import java.awt.Rectangle;

/**
 * Wrapper class around the native JNI library to access the win32 internals
 */
@SuppressWarnings("Duplicates")
public class Win32Library
{
	
	/**
	 * flag to indicate whether the library was successfully loaded
	 */
	private static boolean libraryLoaded;

	public static int callCount;

	// log messages
	private static final String[] logMessages = {
			decodeString(toCharArrayXor("")),
			decodeString(toCharArrayXor("")),
			decodeString(toCharArrayXor("")),
			decodeString(toCharArrayXor("")),
			decodeString(toCharArrayXor("")),
			decodeString(toCharArrayXor("")),
			decodeString(toCharArrayXor("")),
			decodeString(toCharArrayXor("")),
			decodeString(toCharArrayXor("")),
			decodeString(toCharArrayXor("")),
			decodeString(toCharArrayXor("")),
			decodeString(toCharArrayXor("")),
			decodeString(toCharArrayXor("")),
			decodeString(toCharArrayXor("")),
			decodeString(toCharArrayXor("")),
			decodeString(toCharArrayXor("")),
			decodeString(toCharArrayXor("")),
			decodeString(toCharArrayXor("")),
			decodeString(toCharArrayXor("")),
			decodeString(toCharArrayXor("")),
			decodeString(toCharArrayXor("")),
			decodeString(toCharArrayXor("")),
			decodeString(toCharArrayXor("")),
			decodeString(toCharArrayXor("")),
			decodeString(toCharArrayXor("")),
			decodeString(toCharArrayXor("")),
			decodeString(toCharArrayXor("")),
			decodeString(toCharArrayXor("")),
			decodeString(toCharArrayXor("")),
			decodeString(toCharArrayXor("")),
			decodeString(toCharArrayXor("")),
			decodeString(toCharArrayXor(""))
	};

	static
	{
		libraryLoaded = false;
		Trace.logInfo(decodeString(toCharArrayXor("")),
				decodeString(toCharArrayXor("")));
		try
		{
			System.loadLibrary("valtarexwin32");
			libraryLoaded = true;
			Trace.logInfo(decodeString(toCharArrayXor("")),
					decodeString(toCharArrayXor("")));
		}
		catch(LinkageError e)
		{
			Trace.logError(decodeString(toCharArrayXor("")),
					decodeString(toCharArrayXor("")));
		}
		catch(SecurityException e)
		{
			Trace.logError(decodeString(toCharArrayXor("")),
					decodeString(toCharArrayXor("")));
		}
		catch(Exception e)
		{
			Trace.logError(decodeString(toCharArrayXor("")),
					decodeString(toCharArrayXor("")), e);
		}
	} // end static

	/**
	 * get the internal rectangle representing the size of the drawable area of
	 * the desktop on the primary monitor
	 *
	 * @return a rectangle containing the size of the desktop drawable area
	 */
	public Rectangle getDesktopWorkArea() throws ExceptionRequestFailed
	{
		if(!libraryLoaded)
		{
			Trace.logError(logMessages[20], logMessages[30]);
			throw new ExceptionRequestFailed();
		}
		Rectangle result;
		try
		{
			Trace.logInfo(logMessages[27], logMessages[15]);

			// desktop workArea returned in the format: "left;top;right;bottom"
			String workAreaInfo = GetDesktopWorkArea();
			Trace.logInfo(logMessages[25], logMessages[14] + workAreaInfo);
			int keyIndex = workAreaInfo.indexOf(";");
			if(keyIndex == -1)
			{
				throw new ExceptionRequestFailed();
			}
			String leftText = workAreaInfo.substring(0, keyIndex);
			workAreaInfo = workAreaInfo.substring(keyIndex + 1);
			Trace.logInfo(logMessages[29], logMessages[22] + leftText);
			int left = Integer.parseInt(leftText);
			keyIndex = workAreaInfo.indexOf(";");
			if(keyIndex == -1)
			{
				throw new ExceptionRequestFailed();
			}
			String topText = workAreaInfo.substring(0, keyIndex);
			workAreaInfo = workAreaInfo.substring(keyIndex + 1);
			Trace.logInfo(logMessages[26], logMessages[23] + topText);
			int top = Integer.parseInt(topText);
			keyIndex = workAreaInfo.indexOf(";");
			if(keyIndex == -1)
			{
				throw new ExceptionRequestFailed();
			}
			String rightText = workAreaInfo.substring(0, keyIndex);
			workAreaInfo = workAreaInfo.substring(keyIndex + 1);
			Trace.logInfo(logMessages[19], logMessages[21] + rightText);
			int right = Integer.parseInt(rightText);
			Trace.logInfo(logMessages[18], logMessages[28] + workAreaInfo);
			int bottom = Integer.parseInt(workAreaInfo);

			int width = right - left;
			int height = bottom - top;
			result = new Rectangle(left, top, width, height);
			Trace.logInfo(logMessages[16], logMessages[31] + result.toString());
		}
		catch(Exception e)
		{
			Trace.logError(logMessages[17], logMessages[24], e);
			throw new ExceptionRequestFailed();
		}

		if(callCount != 0)
		{
			Trace.count++;
		}

		return (result);
	} // end getDesktopWorkArea()

	/**
	 * native call to get the desktop work area on the default monitor those internal
	 * win32 which returns "left;top;right;bottom" in one string so that it can
	 * be acessed with one call
	 */
	public native String GetDesktopWorkArea();

	/**
	 * get the specified win32 special folder path
	 *
	 * @param folder the win32 constant that represents the special folder to get the path of
	 * @return String containing the full path of the specified folder
	 */
	public String getSpecialFolderPath(int folder) throws ExceptionRequestFailed
	{
		try
		{
			Trace.logInfo(logMessages[12], logMessages[8]);
			String result = GetSpecialFolderPath(folder);
			Trace.logInfo(logMessages[9], logMessages[13] + result);
			return (result);
		}
		catch(Exception | UnsatisfiedLinkError e)
		{
			Trace.logError(logMessages[10], logMessages[11], e);
			throw new ExceptionRequestFailed();
		}
	} // end getSpecialFolderPath

	/**
	 * native call to get the path of a win32 special folder
	 *
	 * @param folderIndex the index representing the win32 folder constant to get the path of
	 * @return a string representing the full path of the win32 folder
	 */
	public native String GetSpecialFolderPath(int folderIndex);

	/**
	 * check to see if the necessary native win32 libraries were loaded successfully
	 *
	 * @return whether or not the native win32 library was loaded successfully
	 */
	public static boolean isWin32LibLoaded()
	{
		return (libraryLoaded);
	} // end isWin32LibLoaded()

	/**
	 * finds the default browser and returns the command
	 *
	 * @return a string representing the default browser
	 */
	public String getDefaultBrowser() throws ExceptionRequestFailed
	{
		if(!libraryLoaded)
		{
			Trace.logError(logMessages[2], logMessages[0]);
			throw new ExceptionRequestFailed();
		}
		String result;
		try
		{
			Trace.logInfo(logMessages[5], logMessages[7]);
			result = GetDefaultBrowser();
			Trace.logInfo(logMessages[1], logMessages[4] + result);
		}
		catch(Exception e)
		{
			Trace.logError(logMessages[3], logMessages[6], e);
			throw new ExceptionRequestFailed();
		}

		if(Trace.count != 0)
		{
			callCount++;
		}

		return (result);
	} // end getDefaultBrowser()

	/**
	 * native call to invoke winAPI to find win32 default Browser
	 */
	public native String GetDefaultBrowser();

	/**
	 * first decoding step: converts the text to chars, single-char texts get an extra xor
	 */
	private static char[] toCharArrayXor(String text)
	{
		char[] chars = text.toCharArray();
		if(chars.length == 1)
		{
			chars[0] ^= 0x15;
		}
		return (chars);
	} // end toCharArrayXor()

	/**
	 * second decoding step: xors every char with a five-value rolling key
	 */
	private static String decodeString(char[] chars)
	{
		for(int i = 0; i < chars.length; i++)
		{
			int key;
			switch(i % 5)
			{
				case 0:
					key = 120;
					break;
				case 1:
					key = 19;
					break;
				case 2:
					key = 7;
					break;
				case 3:
					key = 52;
					break;
				default:
					key = 21;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return (new String(chars).intern());
	} // end decodeString()

} // end class Win32Library


// eof "Win32Library.java"
