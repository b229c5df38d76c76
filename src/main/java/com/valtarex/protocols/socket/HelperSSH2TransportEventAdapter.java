/*
 * Accepts a server host key during the SSH2 key exchange only when it is an RSA public key, and
 * logs each outcome through Trace. kexAuthenticateHost stores the key taken from the signature in
 * a field, and getPublicKey returns that field. The log texts come from a static table built once
 * at class load by toScrambledChars and unscramble.
 */
package com.valtarex.protocols.socket;

import com.valtarex.lib.debug.Trace;
import com.mindbright.ssh2.SSH2Signature;
import com.mindbright.ssh2.SSH2Transport;
import com.mindbright.ssh2.SSH2TransportEventAdapter;

import java.security.PublicKey;
import java.security.interfaces.RSAPublicKey;

/**
 * Transport event adapter which traces the SSH key exchange and keeps the server's public key.
 */
public class HelperSSH2TransportEventAdapter extends SSH2TransportEventAdapter
{

    PublicKey publicKey;
    private static final String[] strings = {
    /*   0 */ unscramble(toScrambledChars("")),
    /*   1 */ unscramble(toScrambledChars("")),
    /*   2 */ unscramble(toScrambledChars("")),
    /*   3 */ unscramble(toScrambledChars("")),
    /*   4 */ unscramble(toScrambledChars("")),
    /*   5 */ unscramble(toScrambledChars("")),
    /*   6 */ unscramble(toScrambledChars("")),
    /*   7 */ unscramble(toScrambledChars(""))};

    /**
     * Returning false rejects the host; true is returned only when the extracted key is an
     * RSAPublicKey.
     */
    @Override
    public boolean kexAuthenticateHost(SSH2Transport transport, SSH2Signature signature)
    {
        Trace.logFine(strings[5], strings[6]);
        try
        {
            publicKey = signature.getPublicKey();
        }
        catch (Exception e)
        {
            // If extraction throws, publicKey keeps whatever value it held before this call.
            Trace.logError(strings[3], strings[1], e);
            // We need a key to proceed.
            return false;
        }

        try
        {
            // Only RSA keys are accepted.
            if (publicKey instanceof RSAPublicKey)
            {
                Trace.logFine(strings[0], strings[4]);
                return true;
            }
        }
        catch (Exception e)
        {
            throw e;
        }

        // Reached for any key that is not RSA, including a null key, since instanceof is false for
        // null; the key stays stored.
        Trace.logFine(strings[2], strings[7]);
        return false;
    }

    public PublicKey getPublicKey()
    {
        return publicKey;
    }

    /**
     * A one-character input is first xored with 1 * 116 = 116, then unscramble xors it again with
     * 43 at index 0.
     */
    private static char[] toScrambledChars(String data) {
        char[] chars = data.toCharArray();
        /* if chars is only one character use exclusive or to generate a different clear value */
        if (chars.length < 2) {
            chars[0] ^= (chars.length * 116);
        }
        return chars;
    }

    private static String unscramble(char[] chars) {
        // simple unscramble using xor
        for (int i = 0, k = chars.length; i < k; i++) {
            // Each char is xored with a key picked by its index modulo 5, cycling 43, 90, 87, 23,
            // 116, so index 6 uses 90.
            switch (i % 5) {
                case 0:
                    chars[i] ^= 43;
                    break;
                case 1:
                    chars[i] ^= 90;
                    break;
                case 2:
                    chars[i] ^= 87;
                    break;
                case 3:
                    chars[i] ^= 23;
                    break;
                default:
                    chars[i] ^= 116;
                    break;
            }
        }
        return new String(chars).intern();
    }
}
