/*
 * Serves TLS one fixed private key and certificate chain no matter which alias is asked for. The
 * alias-choosing and alias-listing methods return constant names from a small table and ignore
 * every argument. The key and chain getters likewise ignore the alias and return what the
 * constructor stored.
 */
package com.valtarex.protocols.socket;

import java.net.Socket;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;

import javax.net.ssl.X509KeyManager;

class StaticKeyManager implements X509KeyManager
{
    private X509Certificate[] chain;
    private PrivateKey privateKey;
    /**
     * Alias names returned by the choose and get-aliases methods, built when the class initialises
     * by the two helpers at the bottom.
     */
    private static final String[] encodedStrings = {
       decodeObfuscated(toObfuscatedChars("")),
       decodeObfuscated(toObfuscatedChars("")),
       decodeObfuscated(toObfuscatedChars("")),
       decodeObfuscated(toObfuscatedChars("")),
    };
          
    /**
     * Keeps the caller's array reference itself, so later changes to that array show through
     * getCertificateChain.
     */
    StaticKeyManager(PrivateKey key, X509Certificate[] certs)
    {
        this.chain = certs;
        this.privateKey = key;
    }

    public X509Certificate[] getCertificateChain(String alias)
    {
        // A null chain is reported as an empty array, so this method never returns null.
        if(chain == null) {
            return new X509Certificate[0];
        } else {
            return chain;
        }
    }

    public PrivateKey getPrivateKey(String alias)
    {
        // Returned for every alias, including names this manager never offered, and null if the
        // constructor was given null.
        return privateKey;
    }

    public String chooseClientAlias(String[] keyTypes, Principal[] issuers,
                                    Socket socket)
    {
        // keyTypes, issuers and socket are all ignored, so the same alias is chosen every time.
        return encodedStrings[3]; 
    }

    public String chooseServerAlias(String keyType, Principal[] issuers,
                                    Socket socket)
    {
        return encodedStrings[1]; 
    }

    public String[] getClientAliases(String keyType, Principal[] issuers)
    {
        return new String[] { encodedStrings[0] }; 
    }

    public String[] getServerAliases(String keyType, Principal[] issuers)
    {
        return new String[] { encodedStrings[2] } ; 
    }
    /**
     * Returns the characters of rawData; a one-character input has that character XORed with 0x7E
     * first.
     */
    private static char[] toObfuscatedChars(String rawData) {
            char[] encoded = rawData.toCharArray();
            if(encoded.length==1) encoded[0] ^= 0x7E;
            return encoded;
   }
  
  /**
   * XORs each character in place with a key picked by index modulo 5, cycling '_', 0x03, '"', '8',
   * 0x7E. The result is interned.
   */
  private static String decodeObfuscated(char[] encoded) {
            for(int i=0, n=encoded.length; i<n; i++) {
                            int xor = switch(i%5) {
           case 0:
                   yield (int)'_';
           case 1:
                   yield 0x03;
           case 2:
                   yield (int)'\"';
           case 3:
                   yield (int)'8';
           default:
                   yield 0x7E;
           };
            
            
                                encoded[i] = (char)(encoded[i] ^ xor);
            }
           String result = new String(encoded);
            return result.intern();
 }
  
  
}
