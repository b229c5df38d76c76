/*
 * Checks that Win32Library returns parsed results from its native calls when its library is
 * loaded. It also checks that a second copy of the class, whose library load fails, raises
 * ExceptionRequestFailed on a request.
 */
package com.valtarex.lib.win32;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Rectangle;
import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.net.URLClassLoader;

import org.junit.Test;

import com.valtarex.lib.exceptions.ExceptionRequestFailed;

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
        // The expected path is built from the HOME environment variable, so the test depends on it
        // being set.
        assertEquals(System.getenv("HOME") + "/Documents", lib.getSpecialFolderPath(5));
        assertTrue(lib.getDefaultBrowser().length() > 0);
    }

    @Test
    public void withoutTheNativeLibraryARequestFails() throws Exception
    {
        assertTrue(Win32Library.isWin32LibLoaded());
        // a second class loader cannot load the library that this one holds
        ClassLoader other = new URLClassLoader(new URL[] { new File("target/classes").toURI().toURL() }, null);
        Class<?> c = other.loadClass(Win32Library.class.getName());
        assertFalse((Boolean) c.getMethod("isWin32LibLoaded").invoke(null));
        try
        {
            // Reflection wraps any exception thrown inside the call in InvocationTargetException.
            c.getMethod("getSpecialFolderPath", int.class).invoke(c.getConstructor().newInstance(), 5);
            fail();
        }
        catch (InvocationTargetException e)
        {
            // Classes are compared by name because the exception class from the other loader is a
            // different Class object from the one imported here.
            assertEquals(ExceptionRequestFailed.class.getName(), e.getCause().getClass().getName());
        }
    }
}
