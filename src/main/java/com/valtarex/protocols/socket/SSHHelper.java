/*
 * Fetches an SSH server's RSA host key and issues an X.509 certificate for it.
 * getSshServerPubKeyCertificate builds transport preferences, prepares the shared random generator
 * and opens a connection. It then runs the transport through key exchange so the event adapter
 * captures the host key, and certifies that key with the private key from PKIHelper. The static
 * seed source and generator are created on first use, then reused and reseeded by every later
 * call. Failures are logged and give null, and a transport that was created is disconnected in the
 * finally block.
 */
package com.valtarex.protocols.socket;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.security.PKIHelper;
import com.mindbright.nio.NetworkConnection;
import com.mindbright.ssh2.SSH2;
import com.mindbright.ssh2.SSH2Preferences;
import com.mindbright.ssh2.SSH2Transport;
import com.mindbright.util.SecureRandomAndPad;

import java.io.IOException;
import java.net.Socket;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.RSAPublicKeySpec;
import java.util.Properties;

public class SSHHelper
{
   /**
    * Created lazily by getRandomSeed and kept for the life of the class, shared by all calls.
    */
   public static RandomSeed m_randomSeed;
   /**
    * Built by the first initSecureRandom call and reseeded by each later one.
    */
   public static SecureRandomAndPad m_secureRandom;
   
   /**
    * Log tags, messages, property keys and values used below, referenced only by index. Each entry
    * passes through the two private helpers at the bottom when the class initialises.
    */
   private static final String[] encodedStrings = {
      decodeObfuscated(toObfuscatedChars("")), decodeObfuscated(toObfuscatedChars("")),
      decodeObfuscated(toObfuscatedChars("")), decodeObfuscated(toObfuscatedChars("")),
      decodeObfuscated(toObfuscatedChars("")),
      decodeObfuscated(toObfuscatedChars("")),
      decodeObfuscated(toObfuscatedChars("")), decodeObfuscated(toObfuscatedChars("")),
      decodeObfuscated(toObfuscatedChars("")),
      decodeObfuscated(toObfuscatedChars("")),
      decodeObfuscated(toObfuscatedChars("")),
      decodeObfuscated(toObfuscatedChars("")), decodeObfuscated(toObfuscatedChars("")),
      decodeObfuscated(toObfuscatedChars("")),
      decodeObfuscated(toObfuscatedChars("")), decodeObfuscated(toObfuscatedChars("")),
      decodeObfuscated(toObfuscatedChars("")),
      decodeObfuscated(toObfuscatedChars("")),
      decodeObfuscated(toObfuscatedChars("")), decodeObfuscated(toObfuscatedChars("")),
      decodeObfuscated(toObfuscatedChars("")),
      decodeObfuscated(toObfuscatedChars("")),
      decodeObfuscated(toObfuscatedChars("")),
      decodeObfuscated(toObfuscatedChars("")),
      decodeObfuscated(toObfuscatedChars("")),
      decodeObfuscated(toObfuscatedChars("")), decodeObfuscated(toObfuscatedChars("")),
      decodeObfuscated(toObfuscatedChars("")),
      decodeObfuscated(toObfuscatedChars("")), decodeObfuscated(toObfuscatedChars("")),
      decodeObfuscated(toObfuscatedChars("")), decodeObfuscated(toObfuscatedChars("")),
      decodeObfuscated(toObfuscatedChars("")), decodeObfuscated(toObfuscatedChars("")),
      decodeObfuscated(toObfuscatedChars("")),
      decodeObfuscated(toObfuscatedChars("")), decodeObfuscated(toObfuscatedChars("")),
      decodeObfuscated(toObfuscatedChars("")), decodeObfuscated(toObfuscatedChars("")),
      decodeObfuscated(toObfuscatedChars("")),
      decodeObfuscated(toObfuscatedChars("")), decodeObfuscated(toObfuscatedChars("")),
      decodeObfuscated(toObfuscatedChars("")),
      decodeObfuscated(toObfuscatedChars("")), decodeObfuscated(toObfuscatedChars("")),
      decodeObfuscated(toObfuscatedChars("")),
      decodeObfuscated(toObfuscatedChars("")), decodeObfuscated(toObfuscatedChars("")),
      decodeObfuscated(toObfuscatedChars("")), decodeObfuscated(toObfuscatedChars("")),
      decodeObfuscated(toObfuscatedChars("")), decodeObfuscated(toObfuscatedChars("")),
      decodeObfuscated(toObfuscatedChars("")),
      decodeObfuscated(toObfuscatedChars("")), decodeObfuscated(toObfuscatedChars("")),
      decodeObfuscated(toObfuscatedChars("")),
      decodeObfuscated(toObfuscatedChars("")), decodeObfuscated(toObfuscatedChars("")),
      decodeObfuscated(toObfuscatedChars("")),
      decodeObfuscated(toObfuscatedChars("")), decodeObfuscated(toObfuscatedChars("")),
      decodeObfuscated(toObfuscatedChars("")), decodeObfuscated(toObfuscatedChars("")),
      decodeObfuscated(toObfuscatedChars("")),
      decodeObfuscated(toObfuscatedChars("")), decodeObfuscated(toObfuscatedChars("")),
      decodeObfuscated(toObfuscatedChars("")), decodeObfuscated(toObfuscatedChars("")),
      decodeObfuscated(toObfuscatedChars("")), decodeObfuscated(toObfuscatedChars("")),
      decodeObfuscated(toObfuscatedChars("")),
      decodeObfuscated(toObfuscatedChars("")), decodeObfuscated(toObfuscatedChars("")),
      decodeObfuscated(toObfuscatedChars("")), decodeObfuscated(toObfuscatedChars("")),
      decodeObfuscated(toObfuscatedChars("")), decodeObfuscated(toObfuscatedChars("")),
      decodeObfuscated(toObfuscatedChars("")), decodeObfuscated(toObfuscatedChars("")),
      decodeObfuscated(toObfuscatedChars("")), decodeObfuscated(toObfuscatedChars("")),
      decodeObfuscated(toObfuscatedChars("")),
      decodeObfuscated(toObfuscatedChars("")), decodeObfuscated(toObfuscatedChars("")),
      decodeObfuscated(toObfuscatedChars("")),
      decodeObfuscated(toObfuscatedChars("")), decodeObfuscated(toObfuscatedChars("")),
      decodeObfuscated(toObfuscatedChars("")), decodeObfuscated(toObfuscatedChars("")),
      decodeObfuscated(toObfuscatedChars("")),
      decodeObfuscated(toObfuscatedChars("")), decodeObfuscated(toObfuscatedChars("")),
      decodeObfuscated(toObfuscatedChars("")),
      decodeObfuscated(toObfuscatedChars("")), decodeObfuscated(toObfuscatedChars("")),
      decodeObfuscated(toObfuscatedChars("")),
      decodeObfuscated(toObfuscatedChars("")), decodeObfuscated(toObfuscatedChars(""))
   };

   

   public SSHHelper()
   {
   }

   /**
    * Returns a certificate whose subject is built from serverName and whose public key is the RSA
    * host key sent by host:port. It returns null if connecting, key exchange or certificate
    * creation fails. serverName only labels the logs and the subject; host and port choose the
    * endpoint.
    */
   public static X509Certificate getSshServerPubKeyCertificate(
      String serverName, String host, int port) {
      X509Certificate itsRequestedCert = null;
      SSH2Transport itsSSHTransport = null;
      Socket itsSocket = null;
      try {
         SSH2Preferences prefs = new SSH2Preferences(buildSshProperties(host));
         // Must run before SSH2Transport is built, because the transport takes m_secureRandom,
         // which is null until the first call here.
         initSecureRandom();

         Trace.logFine(encodedStrings[2], encodedStrings[5] + serverName + encodedStrings[3] + host + "" + port);
         // An IOException thrown before the inner try reaches the outer catch. Any exception
         // inside the inner try is logged there instead, so the outer catch never sees it.
         NetworkConnection nc = NetworkConnection.open(host, port);
         itsSSHTransport = new SSH2Transport(nc, prefs, m_secureRandom);

         Trace.logFine(encodedStrings[28], encodedStrings[10] + serverName);
         HelperSSH2TransportEventAdapter eventAdapter =
            new HelperSSH2TransportEventAdapter();
         // Installed before boot so the adapter is in place to receive key-exchange events.
         itsSSHTransport.setEventHandler(eventAdapter);

         try {
            Trace.logFine(encodedStrings[13], encodedStrings[21]);
            itsSSHTransport.boot();
            Trace.logFine(encodedStrings[7], encodedStrings[16]);
            // Blocks until key exchange ends, and the adapter's public key is read only after this
            // returns.
            itsSSHTransport.waitForKEXComplete();

            // The cast requires an RSA host key. Any other key type throws ClassCastException,
            // which the inner catch logs, leaving the result null.
            RSAPublicKey pubKey = (RSAPublicKey)eventAdapter.getPublicKey();
            // Rebuilds the key from its modulus and exponent through a KeyFactory, so the
            // certificate receives a key object created by the factory's provider rather than the
            // transport's own instance.
            RSAPublicKeySpec pubKeySpec = new RSAPublicKeySpec(pubKey.getModulus(), pubKey.getPublicExponent());
            KeyFactory keyFactory = KeyFactory.getInstance(encodedStrings[19]);
            PublicKey publicKey = keyFactory.generatePublic(pubKeySpec);

            // the certificate carries the server's public key, signed with our own private key
            KeyPair keyPair = PKIHelper.getKeyPair();
            // Only the private half of PKIHelper's pair is used here; its public key is dropped in
            // favour of the server's.
            KeyPair requestedKeyPair = new KeyPair(publicKey, keyPair.getPrivate());
            itsRequestedCert = PKIHelper.generateCertificate(
               encodedStrings[23] + serverName, requestedKeyPair);
            Trace.logFine(encodedStrings[11],
                          encodedStrings[20]);
         } catch (Exception e) {
            Trace.logError(encodedStrings[27],
                          encodedStrings[9] + serverName + encodedStrings[14] + e.getMessage(), e);
         }
      } catch (IOException e) {
         Trace.logError(encodedStrings[6],
                        encodedStrings[22] + e.getMessage(), e);
      } finally {
         try {
            // Only a transport that was actually created is disconnected. If
            // NetworkConnection.open failed, there is no transport to close.
            if (itsSSHTransport != null) {
               itsSSHTransport.normalDisconnect(
                  encodedStrings[25]);
            } else if (itsSocket != null) {
               itsSocket.close();
            }
         } catch (IOException e) {
            Trace.logError(encodedStrings[15],
                           encodedStrings[17] +
                           e.getMessage(), e);
         }
      }
      // Non-null only when every step up to generateCertificate succeeded.
      return itsRequestedCert;
   }
   
   /**
    * Builds the settings passed to SSH2Preferences. They are fixed key/value pairs, several with
    * empty values, plus the target host, a version string from SSH2.getPackageVersion, and one
    * extra entry only while tracing is on. Properties is a Hashtable, so a null host makes put
    * throw NullPointerException before any connection is tried.
    */
   private static Properties buildSshProperties(String host)
   {
      Properties prop = new Properties();

      prop.put(encodedStrings[92], encodedStrings[52]);
      prop.put(encodedStrings[73], encodedStrings[65]);
      prop.put(encodedStrings[66], encodedStrings[42]);
      prop.put(encodedStrings[37], encodedStrings[67]);
      prop.put(encodedStrings[95], encodedStrings[51]);
      prop.put(encodedStrings[78], encodedStrings[49]);
      prop.put(encodedStrings[85], encodedStrings[68]);
      prop.put(encodedStrings[77], encodedStrings[62]);
      prop.put(encodedStrings[64], "");
      prop.put(encodedStrings[69], "");
      prop.put(encodedStrings[81],
               SSH2.getPackageVersion(encodedStrings[36], 1, 0, encodedStrings[72]));
      prop.put(encodedStrings[97], encodedStrings[53]);

      // host
      prop.put(encodedStrings[30], host);

      prop.put(encodedStrings[82], encodedStrings[70]);
      prop.put(encodedStrings[32], encodedStrings[46]);
      prop.put(encodedStrings[45], encodedStrings[83]);
      prop.put(encodedStrings[86], encodedStrings[57]);
      prop.put(encodedStrings[75], encodedStrings[90]);
      prop.put(encodedStrings[38], encodedStrings[56]);
      prop.put(encodedStrings[87], encodedStrings[44]);
      prop.put(encodedStrings[29], encodedStrings[88]);
      prop.put(encodedStrings[58], "");
      prop.put(encodedStrings[93], encodedStrings[54]);
      prop.put(encodedStrings[74], encodedStrings[63]);
      prop.put(encodedStrings[91], encodedStrings[41]);
      prop.put(encodedStrings[47], "");
      prop.put(encodedStrings[59], "");
      prop.put(encodedStrings[34], "");
      prop.put(encodedStrings[94], encodedStrings[96]);
      prop.put(encodedStrings[60], encodedStrings[48]);
      prop.put(encodedStrings[76], encodedStrings[80]);
      prop.put(encodedStrings[55], encodedStrings[39]);
      prop.put(encodedStrings[61], encodedStrings[43]);
      prop.put(encodedStrings[50], encodedStrings[31]);
      prop.put(encodedStrings[33], "");
      prop.put(encodedStrings[79], "");
      prop.put(encodedStrings[89], encodedStrings[35]);
      prop.put(encodedStrings[40], encodedStrings[84]);

      // Added only when tracing is enabled, so traced and untraced runs hand the transport
      // different preferences.
      if (Trace.isTraceEnabled()) {
         prop.put(encodedStrings[71], "");
      }

      return prop;
   }

   /**
    * Seeds or reseeds the shared generator before each connection. The first call blocks for 20
    * bytes and wraps a new SecureRandom built from them. Later calls feed at most 20 bytes of the
    * entropy already gathered into setSeed. Both paths finish by setting the pad seed.
    */
   private static void initSecureRandom()
   {
      RandomSeed randomSeed = getRandomSeed();

      int bytesCount;
      if (m_secureRandom == null) {
         bytesCount = 20;
         byte[] bytes = randomSeed.getBytesBlocking(bytesCount, false);
         m_secureRandom = new SecureRandomAndPad(new SecureRandom(bytes));
      } else {
         // reseed with up to 20 bytes of the entropy gathered so far
         bytesCount = randomSeed.getAvailableBits() / 8;
         // Integer division drops partial bytes. For example, 100 available bits give 12 bytes,
         // 400 bits give 50 capped to 20, and fewer than 8 bits give 0.
         bytesCount = bytesCount > 20 ? 20 : bytesCount;
         byte[] bytes = randomSeed.getBytesBlocking(bytesCount);
         m_secureRandom.setSeed(bytes);
      }

      // The pad seed is refreshed on every call, in both branches, using getBytes rather than the
      // blocking variant.
      byte[] bytes = randomSeed.getBytes(20);
      m_secureRandom.setPadSeed(bytes);
   }

   /**
    * Creates the seed source from the first two table entries on first call and returns that same
    * instance afterwards.
    */
   private static RandomSeed getRandomSeed()
   {
      if (m_randomSeed == null) {
         m_randomSeed =
               new RandomSeed(encodedStrings[0],
                              encodedStrings[1]);
      }
      return m_randomSeed;
   }
   /**
    * Returns the characters of rawData; for a one-character input that character is XORed with
    * 0x33 first.
    */
   private static char[] toObfuscatedChars(String rawData) {
      char[] encoded = rawData.toCharArray();
      if(encoded.length<2) encoded[0] ^= 0x33;
      return encoded;
  }
  
  /**
   * XORs each character in place with a key chosen by its index modulo 5, cycling 85, 8, 32, 97,
   * 51, so index 5 reuses the index-0 key. The result is interned, so equal results share one
   * String instance.
   */
  private static String decodeObfuscated(char[] encoded) {
      for(int i=0, n=encoded.length; i<n; i++) {
         encoded[i] = (char)(encoded[i] ^ (switch(i%5) {
         case 0: yield 85;
         case 1: yield 8;
         case 2: yield 32;
         case 3: yield 97;
         default: yield 51;
         }));
      }
      String result = new String(encoded);
      return result.intern();
  }
  
}
