package com.valtarex.protocols.adsap2;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionNotSupported;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;
import com.valtarex.protocols.socket.SSLHelper;

import java.io.IOException;
import java.net.Socket;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * Handles the protocol communications of one client connection on its own thread. The thread
 * exits on an I/O error, an ADSAP error or an unsupported request.
 */
class SecureConnectionThread
	implements Runnable {
	private SSLSocket m_sslSocket;
	private Socket m_socket;
	private Thread m_thread;
	private long m_lastActivityTime;
	final Adsap2Server m_server;

	/**
	 * Constructor - registers the connection with the server and starts the connection thread.
	 * 
	 * @param server the server that owns this connection
	 * @param socket the low-level socket that is already set up for connection
	 * 
	 */
	public SecureConnectionThread(final Adsap2Server server, final Socket socket) {
		m_server = server;
		m_sslSocket = null;
		m_socket = null;
		m_thread = null;
		m_lastActivityTime = System.currentTimeMillis();

		m_socket = socket;
		m_server.addConnection(this);
		// Start the connection thread.
		startThread();
	}

	/**
	 * Return the time of the last activity.
	 * 
	 * @return the time of the last activity
	 */
	public synchronized long getLastActivityTime() {
		return m_lastActivityTime;
	}

	/**
	 * Set the time of last activity to the current time.
	 */
	private synchronized void touchActivityTime() {
		m_lastActivityTime = System.currentTimeMillis();
	}

	/**
	 * Start the communications thread unless it is already running.
	 */
	private void startThread() {
		if (m_thread != null) {

			Trace.logError(s[1], s[0]);
			return;
		}
		m_thread = new Thread(this, s[2] + m_socket.getInetAddress().getHostAddress()
		    + "" + m_socket.getPort() + "");
		m_thread.start();
	}

	/**
	 * Stop the client connection: interrupt the connection thread, close the socket and remove the
	 * connection from the server.
	 */
	public void stopConnection() {
		if (m_thread == null) {
			Trace.logInfo(s[5], s[3]);
			return;
		}
		Thread thread = m_thread;
		m_thread = null;

		// interrupt the connection thread
		if (thread != null) {
			thread.interrupt();
		}

		// the raw socket is only closed when there is no SSL socket
		if (m_sslSocket != null) {
			try {
				m_sslSocket.close();
			} catch (IOException e) {
				Trace.logError(s[8], s[4], e);
			}
		} else if (m_socket != null) {
			try {
				m_socket.close();
			} catch (IOException e) {
				Trace.logError(s[7], s[6], e);
			}
		}

		m_sslSocket = null;
		m_socket = null;
		m_server.removeConnection(this);
	}

	/**
	 * Method called by the client-connection thread when it should start up to deal with the client.
	 */
	public void run() {
		Adsap2Session session = null;

		/**
		 * Only the current connection thread sets up the connection
		 */
		if (m_thread == Thread.currentThread()) {

			String clientName = m_socket.getInetAddress().getHostAddress();

			/**
			 * Retrieve the certificate chain for the client
			 */
			X509Certificate[] clientCertChain = m_server.requestHandler
			    .getCertificates(clientName);
			
			RSAPublicKey clientPublicKey = (RSAPublicKey) clientCertChain[0].getPublicKey();
						
			int clientKeyLength = 1024;
			try {
				clientKeyLength = clientPublicKey.getModulus().bitLength();
			} catch(Exception e) {
				// keep the default client key length of 1024
			}
			
			Adsap2Server.setPropertyValue(System.getProperty(s[22], "1").toString());

			char protocolMode = Adsap2Server.getPropertyValue().charAt(0);

			Trace.logInfo(s[11], s[12] + Adsap2Server.getPropertyValue());

			/**
			 * Try the server keys until an SSL socket has been set up
			 */
			connectLoop:
			for (int i = 0; i < Adsap2Server.getPrivateKeys(m_server).size(); i++) {
				try {
					int serverKeyLength = 1024;
					try {
						X509Certificate[] theseCerts =
							(X509Certificate[]) Adsap2Server.getCertificateChains(m_server).get(i);
									
						RSAPublicKey thisKeyRSA = (RSAPublicKey) theseCerts[0].getPublicKey();
						
						serverKeyLength = thisKeyRSA.getModulus().bitLength();
					} catch(Exception e) {
						// keep the default server key length of 1024
					}

					// a client with a 2048-bit key needs a 2048-bit server key
					if (clientKeyLength == 2048 && serverKeyLength != 2048) {
						if (!Adsap2Message.skipLoopFlag) continue;
					}
					
					SSLSocketFactory clientSslSocketFactory = SSLHelper.getSSLSocketFactory(
					    (PrivateKey) Adsap2Server.getPrivateKeys(m_server).get(i),
					    (X509Certificate[]) Adsap2Server.getCertificateChains(m_server)
					        .get(i), clientCertChain);
					m_sslSocket = (SSLSocket) clientSslSocketFactory.createSocket(m_socket,
					    clientName,
					    m_socket.getPort(),
					    true);

					switch (protocolMode) {
						case '0':
							m_sslSocket.setEnabledProtocols(new String[] {
									s[18],
									s[32],
									s[37]
							});
							if (!Adsap2Message.skipLoopFlag) break connectLoop;

						case '1':
							m_sslSocket.setEnabledProtocols(new String[] {
									s[16],
									s[15]
							});
							if (!Adsap2Message.skipLoopFlag) break connectLoop;

						case '2':
							m_sslSocket.setEnabledProtocols(new String[] {
									s[47],
									s[30],
									s[9],
									s[46]
							});
							if (!Adsap2Message.skipLoopFlag) break connectLoop;

						case '3':
							m_sslSocket.setEnabledProtocols(new String[] {
									s[43]
							});
							if (!Adsap2Message.skipLoopFlag) break connectLoop;

						case '4':
							m_sslSocket.setEnabledProtocols(new String[] {
									s[17],
									s[33],
									s[19],
									s[23]
							});
							if (!Adsap2Message.skipLoopFlag) break connectLoop;

						case '5':
							m_sslSocket.setEnabledProtocols(new String[] {
									s[24],
									s[41],
									s[34]
							});
							if (!Adsap2Message.skipLoopFlag) break connectLoop;

						case '6':
							// keeps the socket's default protocols
							if (!Adsap2Message.skipLoopFlag) break connectLoop;

						default:
							m_sslSocket.setEnabledProtocols(new String[] {
									s[40],
									s[13],
									s[20]
							});
							break connectLoop;
					}					
				} catch (IOException e) {
					Trace.logError(s[42], s[28] + i, e);
				}
				if (Adsap2Message.skipLoopFlag) break;
			}
			if (m_sslSocket == null) {
				/**
				 * We can't continue without an SSL socket
				 */
                Trace.logError(s[14], s[27]);
				stopConnection();
				return;
			}
			m_socket = null;

			/**
			 * Set some ssl socket options.
			 */
			m_sslSocket.setEnabledCipherSuites(Adsap2Server.getCiphers(m_server));
			m_sslSocket.setEnableSessionCreation(true);
			m_sslSocket.setNeedClientAuth(true);
			m_sslSocket.setUseClientMode(false);

			/**
			 * Set up the ADSAP objects
			 */
			try {
			    Trace.logInfo(s[35], s[31]);
				session = new Adsap2Session(m_sslSocket);
				session.startSession();
			} catch (Exception e) {
				Trace.logError(s[21], s[44], e);
				stopConnection();
				return;
			}
		}

		/**
		 * Reset the inactivity timer.
		 */
		touchActivityTime();

		/**
		 * Main processing loop.
		 */
		while (m_thread == Thread.currentThread()) {

		    Trace.logInfo(s[29], s[36]);
			try {
				session.processRequest(m_server.requestHandler);
				touchActivityTime();
			} catch (ExceptionRequestFailed e) {
				Trace.logError(s[38], s[26], e);
				stopConnection();
				return;
			} catch (ExceptionNotSupported e) {
				Trace.logError(s[39], s[25], e);
				stopConnection();
				return;
			} catch (IOException e) {
				Trace
				    .logError(s[10], s[45], e);
				stopConnection();
				return;
			}
		}
	}

	// decodes an obfuscated string with a five-character XOR key
	private static String decodeString(char[] s) {
		for (int i = 0, l = s.length; i < l; i++) s[i] ^= "\u0001<\u0012#'".charAt(i % 5);
	    return new String(s).intern();
	}
	// applies an extra XOR to single-character strings
	private static char[] toChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 39;
		}
		return chars;
	}

	// strings
	private static final java.lang.String [] s = 	{ decodeString(toChars("")) /* 00 */,
	decodeString(toChars("")) /* 01 */,
	decodeString(toChars("")) /* 02 */,
	decodeString(toChars("")) /* 03 */,
	decodeString(toChars("")) /* 04 */,
	decodeString(toChars("")) /* 05 */,
	decodeString(toChars("")) /* 06 */,
	decodeString(toChars("")) /* 07 */,
	decodeString(toChars("")) /* 08 */,
	"TLSv1.1" /* 09 */,
	decodeString(toChars("")) /* 10 */,
	decodeString(toChars("")) /* 11 */,
	decodeString(toChars("")) /* 12 */,
	"TLSv1.2" /* 13 */,
	decodeString(toChars("")) /* 14 */,
	"TLSv1.2" /* 15 */,
	"TLSv1.3" /* 16 */,
	"SSLv2Hello" /* 17 */,
	"TLSv1.2" /* 18 */,
	"TLSv1.1" /* 19 */,
	"TLSv1.1" /* 20 */,
	decodeString(toChars("")) /* 21 */,
	"valtarex.adsap2.protocol.mode" /* 22 */,
	"TLSv1.2" /* 23 */,
	"TLSv1.3" /* 24 */,
	decodeString(toChars("")) /* 25 */,
	decodeString(toChars("")) /* 26 */,
	decodeString(toChars("")) /* 27 */,
	decodeString(toChars("")) /* 28 */,
	decodeString(toChars("")) /* 29 */,
	"TLSv1.2" /* 30 */,
	decodeString(toChars("")) /* 31 */,
	"TLSv1.1" /* 32 */,
	"TLSv1" /* 33 */,
	"TLSv1.1" /* 34 */,
	decodeString(toChars("")) /* 35 */,
	decodeString(toChars("")) /* 36 */,
	"TLSv1" /* 37 */,
	decodeString(toChars("")) /* 38 */,
	decodeString(toChars("")) /* 39 */,
	"TLSv1.3" /* 40 */,
	"TLSv1.2" /* 41 */,
	decodeString(toChars("")) /* 42 */,
	"TLSv1.2" /* 43 */,
	decodeString(toChars("")) /* 44 */,
	decodeString(toChars("")) /* 45 */,
	"TLSv1" /* 46 */,
	"TLSv1.3" /* 47 */};


}
