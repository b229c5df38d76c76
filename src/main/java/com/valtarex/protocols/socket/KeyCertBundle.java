/*
 * Holds a private key, its certificate chain and a trust chain as one value that can serve as a
 * hash key. The constructor computes the hash once from every non-null part. equals checks that
 * cached hash first and then compares the key and both arrays in full.
 */
package com.valtarex.protocols.socket;

import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Arrays;

class KeyCertBundle
{
    private PrivateKey privateKey;
    private X509Certificate[] chain;
    private X509Certificate[] trustChain;
    private int hash;



    public KeyCertBundle(PrivateKey privateKey, X509Certificate[] chain,
                         X509Certificate[] trustChain)
    {
        // XOR ignores order, so two chains holding the same certificates in a different order hash
        // alike. equals still tells them apart through Arrays.equals. A certificate that appears
        // twice cancels itself out of the hash.
        hash = 0x55555555;

        this.privateKey = privateKey;
        this.chain = chain;
        this.trustChain = trustChain;

        if(privateKey != null) {
            hash ^= privateKey.hashCode();
        }

        if(chain != null) {
            for(int i = 0; i < chain.length; i++) {
                if(chain[i] != null) {
                    hash ^= chain[i].hashCode();
                }
            }
        }

        if(trustChain != null) {
            for(int i = 0; i < trustChain.length; i++) {
                if(trustChain[i] != null) {
                    hash ^= trustChain[i].hashCode();
                }
            }
        }
    }

    public int hashCode()
    {
       return hash;
    }

    public boolean equals(Object obj)
    {
        KeyCertBundle b2 = (KeyCertBundle)obj;

        // Equal bundles always produce equal hashes, so a mismatch proves inequality. A match
        // still needs the full comparison below.
        if(b2.hash != hash) {
            return false;
        }

        if(privateKey == null) {
            if(b2.privateKey != null) {
                return false;
            }
        } else if (b2.privateKey == null || !privateKey.equals(b2.privateKey)) {
            return false;
        }

        // Arrays.equals counts two null arrays as equal and otherwise compares element by element,
        // in order, with equals.
        if(!Arrays.equals(chain, b2.chain)) {
           return false;
        }

        if(!Arrays.equals(trustChain, b2.trustChain)) {
           return false;
        }

        return true;
     }
}
