package com.valtarex.lib.util;

import com.valtarex.lib.debug.Trace;

/**
 * This class contains helper functions to load classes in varying environments.
 */
public class ClassLoading
{
    
    /**
     * Loads class using Class.forName().
     * If this fails to load the class, then it retries using the class loader
     * on the thread.
     * If both of these fail then ClassNotFoundException is thrown.
     * @param name Name of the class to load.
     * @return The loaded class.
     * @throws ClassNotFoundException if neither attempt loads the class.
     */
    public static Class forName(String name) throws ClassNotFoundException
    {
        Class clazz = null;
        try
        {
            clazz = Class.forName(name);
        }
        catch (Exception e)
        {
            Trace.logInfo(s_table[4], s_table[1] + name + s_table[2]);
        }
        
        if (clazz == null)
        {
            try
            {
                clazz = Class.forName(name, true, Thread.currentThread().getContextClassLoader());
            }
            catch (Exception e)
            {
                Trace.logInfo(s_table[0], s_table[3] + name);
                throw new ClassNotFoundException(name);
            }
        }
        
        return clazz;
    }

	private final static String[] s_table = { xorString(xorChars("")), xorString(xorChars("")), xorString(xorChars("")), xorString(xorChars("")), xorString(xorChars("")) };

	// Decoding of the obfuscated string constants
	private static char[] xorChars(String str)
	{
		char[] a = str.toCharArray();
		if (a.length == 1) {
			a[0] ^= (char) 120;
		}
		return a;
	}

	private static String xorString(char[] a)
	{
		char[] key = { (char) 37, (char) 74, (char) 8, (char) 83, (char) 120};
		for (int i = 0, len = a.length; i < len; i++) {
			a[i] ^= key[i % 5];
		}
		return new String(a).intern();
	}
}
