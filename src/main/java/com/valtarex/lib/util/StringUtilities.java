package com.valtarex.lib.util;

import java.util.Base64;

/**
 * String helpers.
 */
public class StringUtilities
{
    private StringUtilities()
    {
    }

    /**
     * Encodes the given bytes as Base64, without line breaks.
     */
    public static String encodeAsBase64(byte[] data)
    {
        return Base64.getEncoder().encodeToString(data);
    }
}
