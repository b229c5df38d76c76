package com.valtarex.lib.security;

import java.math.BigInteger;
import java.security.spec.KeySpec;
import java.security.spec.RSAPublicKeySpec;

import sun.security.util.DerInputStream;
import sun.security.util.DerValue;

/**
 *
 * This class specifies an RSA public key.
 *
 */
public class RSAEncodedPublicKeySpec implements KeySpec
{
    private BigInteger modulus;
    private BigInteger publicExponent;

    private static final String defaultExponent = "65537";

    public RSAEncodedPublicKeySpec(BigInteger modulus, BigInteger publicExponent)
    {
        this.modulus = modulus;
        this.publicExponent = publicExponent;
    }

    public RSAEncodedPublicKeySpec(byte[] raw)
    {
        try
        {
            DerInputStream derInputStream = new DerInputStream(raw);
            DerValue[] derValues = derInputStream.getSequence(0);
            this.modulus = derValues[0].getBigInteger();
            this.publicExponent = derValues[1].getBigInteger();
        }
        catch (Exception ignore)
        {
            // If not valid, set to default values.
            this.modulus = new BigInteger("0");
            this.publicExponent = new BigInteger(defaultExponent);
        }
    }

    public BigInteger getModulus()
    {
        return this.modulus;
    }

    public BigInteger getPublicExponent()
    {
        return this.publicExponent;
    }

    public RSAPublicKeySpec getKeySpec()
    {
        return new RSAPublicKeySpec(modulus, publicExponent);
    }

    private static char[] toMaskedChars(String s)
    {
        char[] maskedSeq = s.toCharArray();

        if (maskedSeq.length == 1)
        {
            maskedSeq[0] = (char)(maskedSeq[0] ^ 8);
        }

        return maskedSeq;
    }

    // Reverses the XOR masking of an encoded string literal.
    private static String decodeString(char[] inputChars)
    {
        for (int i = 0, n = inputChars.length; i < n; i++)
        {
            char c = inputChars[i];
            int mask = 0;
        	switch (i % 5)
        	{
        			case 0:
        				 mask = 0x45;
        				 break;

        			case 1:
        				mask = 0x2c;
        				break;

        			case 2:
        				mask = 0x3f;
						break;

					case 3:
						mask = 0x18;
						break;

					default:
						mask = 0x08;
						break;
        	}

            inputChars[i] = (char)(c ^ mask );
        }

        String str = new String(inputChars);

        return str.intern();
    }
}
