package com.valtarex.lib.win32;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Rectangle;

import org.junit.Test;

/**
 * Win32Library's Java side over the stand-in native library.
 */
public class Win32LibraryTest
{
    @Test
    public void javaSideParsesWhatTheNativeLibraryAnswers() throws Exception
    {
        assertTrue(Win32Library.isWin32LibLoaded());
        Win32Library lib = new Win32Library();
        assertEquals(new Rectangle(0, 0, 1024, 768), lib.getDesktopWorkArea());
        assertEquals(System.getenv("HOME") + "/Documents", lib.getSpecialFolderPath(5));
        assertTrue(lib.getDefaultBrowser().length() > 0);
    }
}
