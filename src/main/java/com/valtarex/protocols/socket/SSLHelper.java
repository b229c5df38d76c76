package com.valtarex.protocols.socket;

import com.valtarex.lib.exceptions.ExceptionRequestFailed;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.HashMap;

import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

/**
 * Makes SSL socket factories for an identity (a private key and its
 * certificate chain) that trust exactly the given certificates, and SSL
 * client sockets.
 */
public class SSLHelper
{
    // one factory per identity and trust
    private static final HashMap<KeyCertBundle, SSLSocketFactory> factories =
        new HashMap<KeyCertBundle, SSLSocketFactory>();

    private SSLHelper()
    {
    }

    public static SSLSocketFactory getSSLSocketFactory(PrivateKey privateKey, X509Certificate[] chain,
        X509Certificate[] trusted) throws ExceptionRequestFailed
    {
        KeyCertBundle bundle = new KeyCertBundle(privateKey, chain, trusted);
        synchronized (factories)
        {
            SSLSocketFactory factory = factories.get(bundle);
            if (factory != null)
            {
                return factory;
            }
            try
            {
                KeyStore trust = KeyStore.getInstance(KeyStore.getDefaultType());
                trust.load(null, null);
                for (int i = 0; trusted != null && i < trusted.length; i++)
                {
                    trust.setCertificateEntry("trusted" + i, trusted[i]);
                }
                TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                tmf.init(trust);
                SSLContext context = SSLContext.getInstance("TLS");
                context.init(new KeyManager[] { new StaticKeyManager(privateKey, chain) }, tmf.getTrustManagers(),
                    null);
                factory = context.getSocketFactory();
            }
            catch (GeneralSecurityException | IOException e)
            {
                throw new ExceptionRequestFailed();
            }
            factories.put(bundle, factory);
            return factory;
        }
    }

    /**
     * Connects to host:port within the timeout (through the given plain
     * socket, or a new one when it is null) and layers an SSL client socket
     * with the given cipher suites over it.
     */
    public static SSLSocket createSSLSocket(Socket socket, String host, int port, int timeout, String[] ciphers,
        SSLSocketFactory factory) throws IOException
    {
        if (socket == null)
        {
            socket = new Socket();
            socket.connect(new InetSocketAddress(host, port), timeout);
        }
        SSLSocket sslSocket = (SSLSocket) factory.createSocket(socket, host, port, true);
        sslSocket.setEnabledCipherSuites(ciphers);
        sslSocket.setUseClientMode(true);
        return sslSocket;
    }
}
