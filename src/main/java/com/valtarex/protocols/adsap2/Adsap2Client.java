/*
 * Client side of an ADSAP2 connection that opens a mutually authenticated TLS socket to one server
 * and sends typed requests over it. Connection settings are held in fields that the setters refuse
 * to change while the session flag is set. establishSession must succeed before any request
 * method, because sendRequest fails when no Adsap2Session exists. Each public request method
 * builds its message with the matching request factory, passes it through sendRequest, and casts
 * the reply to the expected reply type. After an IOException, sendRequest tears down the session
 * and reopens it a limited number of times.
 */
package com.valtarex.protocols.adsap2;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;
import com.valtarex.protocols.socket.SSLHelper;

import java.io.IOException;
import java.net.InetAddress;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * Instances are stateful: the synchronized setters and the session flag share the object monitor,
 * so one client serves one connection at a time.
 */
public class Adsap2Client implements InterfaceAdsap2
{
  // variables that affect the communication to the source
  private InetAddress serverAddress = null;
  /**
   * Default port used unless setServerPort is called before the session starts.
   */
  private int serverPort = 3871;
  /**
   * Defaults to the suite list from InterfaceAdsap2 and is passed unchanged to
   * SSLHelper.createSSLSocket.
   */
  private String ciphers[] = ADSAP2_CIPHERS;
  private PrivateKey privateKey = null;
  private X509Certificate certificateChain[] = null;
  private X509Certificate trustedCertificates[] = null;
  /**
   * Read from system property valtarex.adsap2.client.timeout with default 30000. It is used both
   * as the connect timeout and as the socket read timeout, which setSoTimeout takes in
   * milliseconds. A non-numeric property value makes construction throw NumberFormatException.
   */
  private int timeout = Integer.parseInt(System.getProperty(strings[5], strings[3]));
  /**
   * Guards the setters and establishSession against changes or a second connect while a session is
   * open; read and written only through the synchronized accessors.
   */
  private boolean sessionActive = false;

  // variables internal to the communication
  private SSLSocket sslSocket = null;
  /**
   * Null until establishSession finishes and again after stopSession; sendRequest treats null as
   * "not connected".
   */
  private Adsap2Session session = null;
  private static final int maxRetries;
  static
  {
    // System property valtarex.adsap2.client.retries, default 1, is how many reconnects one
    // request may trigger; with 1 a request is tried at most twice.
    maxRetries = Integer.getInteger("valtarex.adsap2.client.retries", 1);
  }

  /**
   * Key and chain are stored directly; the address and trust store go through their setters, whose
   * failures are only logged, and cannot fail here because no session is active yet.
   */
  public Adsap2Client(InetAddress serverAddress,
                      PrivateKey privateKey,
                      X509Certificate certificateChain[],
                      X509Certificate trustedCertificates[])
  {
    this.privateKey = privateKey;
    this.certificateChain = certificateChain;
    try
    {
      setServerAddress(serverAddress);
      setTrustedCertificates(trustedCertificates);
    }
    catch (ExceptionRequestFailed e)
    {
      Trace.logError(strings[4], strings[2], e);
    }
  }

  public synchronized boolean isSessionActive()
  {
    return sessionActive;
  }

  /**
   * Returns false only when asked to activate an already active session, which is how
   * establishSession rejects a second concurrent connect; deactivation always succeeds.
   */
  private synchronized boolean setSessionActive(boolean sessionActive)
  {
    if (sessionActive)
    {
      if (isSessionActive())
      {
        Trace.logError(strings[8], strings[9]);
        return false;
      }

      this.sessionActive = true;
      if (Adsap2Message.skipLoopFlag)
      {
        this.sessionActive = false;
      }
    }
    else
    {
      this.sessionActive = sessionActive;
    }

    return true;
  }

  /**
   * Like the other setters, logs and throws ExceptionRequestFailed if a session is active, so
   * settings cannot change under an open socket.
   */
  public synchronized void setServerAddress(InetAddress serverAddress) throws ExceptionRequestFailed
  {
    try
    {
      if (isSessionActive())
      {
        Trace.logError(strings[1], strings[0]);
        throw new ExceptionRequestFailed();
      }
    }
    catch (ExceptionRequestFailed ex)
    {
      throw ex;
    }

    this.serverAddress = serverAddress;
  }

  public synchronized void setTrustedCertificates(X509Certificate trustedCertificates[]) throws ExceptionRequestFailed
  {
    try
    {
      if (isSessionActive())
      {
        Trace.logError(strings[11], strings[10]);
        throw new ExceptionRequestFailed();
      }
    }
    catch (ExceptionRequestFailed ex)
    {
      throw ex;
    }

    this.trustedCertificates = trustedCertificates;
  }

  public synchronized void setServerPort(int serverPort) throws ExceptionRequestFailed
  {
    try
    {
      if (isSessionActive())
      {
        Trace.logError(strings[7], strings[6]);
        throw new ExceptionRequestFailed();
      }
    }
    catch (ExceptionRequestFailed ex)
    {
      throw ex;
    }

    this.serverPort = serverPort;
  }

  public synchronized void setTimeout(int timeout) throws ExceptionRequestFailed
  {
    try
    {
      if (isSessionActive())
      {
        Trace.logError(strings[39], strings[38]);
        throw new ExceptionRequestFailed();
      }
    }
    catch (ExceptionRequestFailed ex)
    {
      throw ex;
    }

    this.timeout = timeout;
  }

  public synchronized void setCiphers(String ciphers[]) throws ExceptionRequestFailed
  {
    try
    {
      if (isSessionActive())
      {
        Trace.logError(strings[45], strings[44]);
        throw new ExceptionRequestFailed();
      }
    }
    catch (ExceptionRequestFailed ex)
    {
      throw ex;
    }

    this.ciphers = ciphers;
  }

  /**
   * Marks the session active first so a racing caller is rejected, then validates inputs and
   * connects. Every failure before the socket exists resets the flag so the client can be retried.
   */
  public void establishSession() throws ExceptionRequestFailed, IOException
  {
    try
    {
      if (setSessionActive(true) == false)
      {
        Trace.logError(strings[24], strings[17]);
        throw new ExceptionRequestFailed();
      }
    }
    catch (IOException ex)
    {
      throw ex;
    }

    // Trusted certificates and ciphers may be null here; only the address, key and own chain are
    // required for the handshake.
    if (serverAddress == null || privateKey == null || certificateChain == null)
    {
      Trace.logError(strings[14], strings[20]);
      setSessionActive(false);
      throw new ExceptionRequestFailed();
    }

    // The socket factory is built from this client's key, chain and trust store, then the socket
    // is opened to the numeric host address with the configured port, timeout and ciphers.
    try
    {
      Trace.logInfo(strings[22], strings[21]);
      SSLSocketFactory sslSocketFactory = SSLHelper.getSSLSocketFactory(privateKey, certificateChain, trustedCertificates);
      sslSocket = SSLHelper.createSSLSocket(null, serverAddress.getHostAddress(), serverPort, timeout, ciphers, sslSocketFactory);
    }
    catch (ExceptionRequestFailed ex)
    {
      Trace.logError(strings[19], strings[16], ex);
      setSessionActive(false);
      throw ex;
    }
    catch (IOException ex)
    {
      Trace.logError(strings[15], strings[23], ex);
      setSessionActive(false);
      throw ex;
    }

    Trace.logInfo(strings[18], strings[25]);
    // Applies the same timeout to reads so a stalled server turns into an IOException, which
    // sendRequest then handles by reconnecting.
    sslSocket.setSoTimeout(timeout);

    session = new Adsap2Session(sslSocket);
    session.startSession();
  }

  /**
   * Clears the flag before closing so the setters work again even if close throws; the socket and
   * session are nulled only when close completes normally.
   */
  public synchronized void stopSession() throws ExceptionRequestFailed, IOException
  {
    try
    {
      Trace.logInfo(strings[12], strings[13]);

      setSessionActive(false);
      if (sslSocket != null)
      {
        sslSocket.close();
      }
    }
    catch (ExceptionRequestFailed ex)
    {
      throw ex;
    }

    // Dropping the session makes later sendRequest calls fail fast until establishSession runs
    // again.
    sslSocket = null;
    session = null;
  }

  /**
   * Sends this client's certificate material to the server and returns its status reply; the cast
   * assumes the server answers with a status reply.
   */
  public Adsap2StatusReply setCertificates(X509Certificate serverCert, X509Certificate rootCert, PrivateKey sourcePrivateKey) throws ExceptionRequestFailed
  {
    Trace.logInfo(strings[63],strings[62]);
    Adsap2SetCertificatesRequest req = Adsap2SetCertificatesRequest.createSetCertificatesRequest(serverCert, rootCert, sourcePrivateKey);

    Trace.logInfo(strings[61],strings[60]);
    return (Adsap2StatusReply) sendRequest(req);
  }

  public Adsap2StatusReply clearCertificates() throws ExceptionRequestFailed
  {
    Trace.logInfo(strings[31], strings[32]);
    Adsap2ClearCertificatesRequest req = Adsap2ClearCertificatesRequest.createClearCertificatesRequest();

    Trace.logInfo(strings[30], strings[33]);
    return (Adsap2StatusReply) sendRequest(req);
  }

  public Adsap2PreauthorizeReply preAuthorize(X509Certificate certificate) throws ExceptionRequestFailed
  {
    Trace.logInfo(strings[41], strings[40]);
    Adsap2PreauthorizeRequest req = Adsap2PreauthorizeRequest.createPreauthorizeRequest(certificate);

    Trace.logInfo(strings[43], strings[42]);
    return (Adsap2PreauthorizeReply) sendRequest(req);
  }

  public Adsap2AuthorizeReply authorize(X509Certificate certificate) throws ExceptionRequestFailed
  {
    Trace.logInfo(strings[37], strings[34]);
    Adsap2AuthorizeRequest req = Adsap2AuthorizeRequest.createAuthorizeRequest(certificate);

    Trace.logInfo(strings[35], strings[36]);
    return (Adsap2AuthorizeReply) sendRequest(req);
  }

  public Adsap2AuthorizeReply authorize(String domain, PublicKey publicKey, String username, String[] groups) throws ExceptionRequestFailed
  {
    Trace.logInfo(strings[49], strings[48]);
    Adsap2AuthorizeRequest req = Adsap2AuthorizeRequest.createAuthorizeRequest(domain, publicKey, username, groups);

    Trace.logInfo(strings[46], strings[47]);
    return (Adsap2AuthorizeReply) sendRequest(req);
  }

  public Adsap2AuthorizeReply authorize(String domain, String md5Password, String username, String[] groups) throws ExceptionRequestFailed
  {
    Trace.logInfo(strings[28], strings[26]);
    Adsap2AuthorizeRequest req = Adsap2AuthorizeRequest.createAuthorizeRequest(domain, md5Password, username, groups);

    Trace.logInfo(strings[27], strings[29]);
    return (Adsap2AuthorizeReply) sendRequest(req);
  }

  /**
   * Retry loop: each IOException from performRequest leads to stopSession, then establishSession
   * while the retry count allows it. With maxRetries 1 the sequence is attempt, reconnect,
   * attempt, then failure.
   */
  private Adsap2Message sendRequest(Adsap2Message message) throws ExceptionRequestFailed
  {
    try
    {
      Trace.logInfo(strings[54], strings[51]);
      if (session == null)
      {
        Trace.logError(strings[58], strings[52]);
        throw new ExceptionRequestFailed();
      }
    }
    catch (IOException ex1)
    {
      throw ex1;
    }

    // Counts reconnects made for this one request, not for the client as a whole.
    int count = 0;
    while (true)
    {
      try
      {
        return session.performRequest(message);
      }
      catch (IOException e)
      {
        Trace.logError(strings[57], strings[59], e);
      }

      // Closing errors are logged and ignored so that a broken socket still allows a reconnect.
      try
      {
        stopSession();
      }
      catch (Exception e)
      {
        Trace.logError(strings[53], strings[50], e);
      }

      // A reconnect failure ends the request at once, without using any retries that remain.
      if (count < maxRetries)
      {
        try
        {
          establishSession();
          count++;
          continue;
        }
        catch (Exception e)
        {
          Trace.logError(strings[55], strings[56], e);
          throw new ExceptionRequestFailed();
        }
      }
      // Reached when all retries are used; the session has already been stopped, so the caller
      // must call establishSession before sending again.
      throw new ExceptionRequestFailed();
    }
  }

  /**
   * Log texts and settings indexed throughout the class and built once at class initialization;
   * indexes 3 and 5 are plain literals giving the timeout default and its property name.
   */
  private static final String strings[] = {
      decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), "30000",
      decodeString(decodeChars("")), "valtarex.adsap2.client.timeout", decodeString(decodeChars("")), decodeString(decodeChars("")),
      decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
      decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
      decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
      decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
      decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
      decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
      decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
      decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
      decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
      decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
      decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
      decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
      decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
      decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars(""))};

  /**
   * A one-character input has its single character flipped by a fixed mask; empty or longer inputs
   * are returned unchanged.
   */
  private static char[] decodeChars(String s) {
    char[] chars = s.toCharArray();
    if(chars.length == 1)
      chars[0] ^= '>';
    return chars;
  }

  /**
   * Changes the passed array in place, XORing each character with one of five fixed masks chosen
   * by its index modulo 5, and returns the interned string.
   */
  private static String decodeString(char[] chars) {
    int l = chars.length;
    char[] cs = chars;
    for(int i = 0; i < l; i++) {
      switch(i % 5) {
        case 0 :
          cs[i] = (char) (cs[i] ^ 14);
          break;
        case 1 :
          cs[i] = (char) (cs[i] ^ 65);
          break;
        case 2 :
          cs[i] = (char) (cs[i] ^ 75);
          break;
        case 3 :
          cs[i] = (char) (cs[i] ^ 97);
          break;
        default :
          cs[i] = (char) (cs[i] ^ 62);
          break;
      }
    }
    return new String(cs).intern();
  }
}
