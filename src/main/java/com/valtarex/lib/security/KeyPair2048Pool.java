package com.valtarex.lib.security;

/**
 * A pool of 2048-bit RSA key pairs.
 */
class KeyPair2048Pool extends KeyPairPool
{
    int getKeySize()
    {
        return 2048;
    }
}
