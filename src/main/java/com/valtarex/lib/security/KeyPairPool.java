package com.valtarex.lib.security;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.util.LinkedList;

/**
 * A pool of RSA key pairs of the default key size. take() hands out a
 * recycled pair when there is one, else generates a new one.
 */
class KeyPairPool
{
    private final LinkedList<KeyPair> pool = new LinkedList<KeyPair>();

    /**
     * @return the key size of the pairs of this pool.
     */
    int getKeySize()
    {
        return PKIHelper.getDefaultKeySize();
    }

    synchronized KeyPair take()
    {
        if (!pool.isEmpty())
        {
            return pool.removeFirst();
        }
        try
        {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(getKeySize(), PKIHelper.getRandom());
            return generator.generateKeyPair();
        }
        catch (NoSuchAlgorithmException e)
        {
            throw new IllegalStateException(e);
        }
    }

    synchronized void recycle(KeyPair keyPair)
    {
        pool.addLast(keyPair);
    }
}
