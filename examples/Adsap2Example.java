/*
 * Makes a key pair and a certificate each for a server and a client, then starts an ADSAP2 server
 * with a small handler on a free port. A client connects over loopback, sends one authorize
 * request for each of two users and prints the status of each reply. Last it closes its session
 * and the server stops.
 */
import java.net.InetAddress;
import java.net.ServerSocket;
import java.security.KeyPair;
import java.security.cert.X509Certificate;

import com.valtarex.lib.exceptions.ExceptionRequestFailed;
import com.valtarex.lib.security.PKIHelper;
import com.valtarex.protocols.adsap2.AbstractAdsap2RequestHandler;
import com.valtarex.protocols.adsap2.Adsap2AuthorizeReply;
import com.valtarex.protocols.adsap2.Adsap2AuthorizeRequest;
import com.valtarex.protocols.adsap2.Adsap2Client;
import com.valtarex.protocols.adsap2.Adsap2Server;

/**
 * The library in short: certificates made with PKIHelper, an ADSAP2 server
 * with a small handler, and a client that authorizes a user through it.
 */
public class Adsap2Example {
    public static void main(String[] args) throws Exception {
        KeyPair serverKeys = PKIHelper.getKeyPair();
        X509Certificate serverCert = PKIHelper.generateCertificate("CN=example server", serverKeys);
        KeyPair clientKeys = PKIHelper.getKeyPair();
        X509Certificate clientCert = PKIHelper.generateCertificate("CN=example client", clientKeys);

        // the handler trusts the client's certificate and grants "alice" only
        AbstractAdsap2RequestHandler handler = new AbstractAdsap2RequestHandler() {
            // The session argument is ignored, so every session gets the same one-element array.
            public X509Certificate[] getCertificates(String session) {
                return new X509Certificate[] { clientCert };
            }

            protected Adsap2AuthorizeReply handleAuthorizeRequest(String session, Adsap2AuthorizeRequest request)
                    throws ExceptionRequestFailed {
                // Status 0 is returned for "alice" and 1 for any other name, so the loop below
                // prints status 0 and then status 1 for "mallory".
                return Adsap2AuthorizeReply.createAuthorizeReply(request.getUsername().equals("alice") ? 0 : 1);
            }
        };
        int port;
        // Binding port 0 lets the system pick a free port. The try block closes that socket at its
        // end, so the server can bind the same port.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        Adsap2Server server = new Adsap2Server(serverKeys.getPrivate(), new X509Certificate[] { serverCert }, handler);
        server.setPort(port);
        server.startService();

        // The client passes its own key and certificate chain, and the server certificate as the
        // certificates it accepts from the server.
        Adsap2Client client = new Adsap2Client(InetAddress.getLoopbackAddress(), clientKeys.getPrivate(),
                new X509Certificate[] { clientCert }, new X509Certificate[] { serverCert });
        client.setServerPort(port);
        // The port is set before the session is established, the same order the session factory
        // uses.
        client.establishSession();
        for (String user : new String[] { "alice", "mallory" }) {
            Adsap2AuthorizeReply reply = client.authorize("VALTAREX", "5f4dcc3b5aa765d61d8327deb882cf99", user,
                    new String[] { "operators" });
            System.out.println("authorize " + user + ": status " + reply.getStatus());
        }
        // The client ends its session while the server is still running, then the service is
        // stopped.
        client.stopSession();
        server.stopService();
    }
}
