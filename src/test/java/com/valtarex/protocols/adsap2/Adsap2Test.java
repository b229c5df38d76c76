/*
 * Runs a real ADSAP2 server over TLS on a loopback port, with freshly generated server and client
 * key pairs, and drives it with Adsap2Client. Handler records each request in the shared received
 * list and answers with a fixed status per request type. The tests can therefore check both the
 * reply a client gets and the fields the server decoded. The class-wide server starts once before
 * all tests and stops after them. The idle test starts its own server with a short inactivity
 * timeout, and the pool test borrows clients from the process-wide Adsap2ConnectionPool.
 */
package com.valtarex.protocols.adsap2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.security.KeyPair;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.valtarex.lib.exceptions.ExceptionNotSupported;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;
import com.valtarex.lib.security.PKIHelper;

/**
 * ADSAP2 client and server over TLS on loopback, and the connection pool.
 */
public class Adsap2Test {
	static KeyPair serverKeys;
	static X509Certificate serverCert;
	static KeyPair clientKeys;
	static X509Certificate clientCert;
	static Adsap2Server server;
	static int port;
	/**
	 * Filled by the server's handler threads and read by test code, so adds are synchronized on
	 * the list itself.
	 */
	static final List<Adsap2Message> received = new ArrayList<Adsap2Message>();

	/** Answers each request with a status of its own, and keeps the requests. */
	static class Handler extends AbstractAdsap2RequestHandler {
		// one call for each connection the server accepts
		static final AtomicInteger connections = new AtomicInteger();

		/**
		 * The certificates returned here are the client certificates the server accepts; a client
		 * presenting another one is expected to fail, as the stranger test checks. Each call is
		 * also counted as one accepted connection.
		 */
		public X509Certificate[] getCertificates(String session) {
			connections.incrementAndGet();
			return new X509Certificate[] { clientCert };
		}

		public Adsap2Message handleRequest(String session, Adsap2Message message) throws ExceptionRequestFailed {
			synchronized (received) {
				received.add(message);
			}
			return super.handleRequest(session, message);
		}

		protected Adsap2StatusReply handleSetCertificatesRequest(String s, Adsap2SetCertificatesRequest r)
				throws ExceptionRequestFailed {
			return Adsap2StatusReply.createSetCertificatesReply(1);
		}

		protected Adsap2StatusReply handleClearCertificatesRequest(String s, Adsap2ClearCertificatesRequest r) {
			throw new ExceptionNotSupported();
		}

		protected Adsap2PreauthorizeReply handlePreAuthorizeRequest(String s, Adsap2PreauthorizeRequest r)
				throws ExceptionRequestFailed {
			return Adsap2PreauthorizeReply.createPreauthorizeReply(3);
		}

		protected Adsap2AuthorizeReply handleAuthorizeRequest(String s, Adsap2AuthorizeRequest r)
				throws ExceptionRequestFailed {
			// If field 1 is set the status is 4; otherwise it is the username length, e.g. "alice"
			// gives 5 and "bob" gives 3. Each authorize variant therefore gets a distinct status.
			return Adsap2AuthorizeReply.createAuthorizeReply(r.isFieldAvailable(1) ? 4 : r.getUsername().length());
		}
	}

	static int freePort() throws Exception {
		// Port 0 asks the system for any free port. The socket closes at once, so the port is
		// likely, not certain, to be free when the server binds it.
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	static Adsap2Server startServer(int port, long inactivity) throws Exception {
		Adsap2Server s = new Adsap2Server(serverKeys.getPrivate(), new X509Certificate[] { serverCert }, new Handler());
		s.setPort(port);
		s.setInactivityTimeout(inactivity);
		s.startService();
		return s;
	}

	static Adsap2Client client(int port, KeyPair keys, X509Certificate cert) throws Exception {
		// The last array holds the server certificates this client accepts, here just the server's
		// own generated one.
		Adsap2Client client = new Adsap2Client(InetAddress.getLoopbackAddress(), keys.getPrivate(),
				new X509Certificate[] { cert }, new X509Certificate[] { serverCert });
		client.setServerPort(port);
		client.setTimeout(5000);
		return client;
	}

	@BeforeClass
	public static void start() throws Exception {
		serverKeys = PKIHelper.getKeyPair();
		serverCert = PKIHelper.generateCertificate("CN=adsap2 server", serverKeys);
		clientKeys = PKIHelper.getKeyPair();
		clientCert = PKIHelper.generateCertificate("CN=adsap2 client", clientKeys);
		port = freePort();
		// The long inactivity timeout keeps the shared server from dropping connections between
		// the steps of a test, unlike the 200 used in the idle test.
		server = startServer(port, 60000);
	}

	@AfterClass
	public static void stop() {
		server.stopService();
	}

	@Test
	public void eachRequestIsAnsweredWithItsFields() throws Exception {
		Adsap2Client client = client(port, clientKeys, clientCert);
		client.establishSession();
		// Cleared after the session is set up, so indexes 0 to 4 below hold exactly this test's
		// five requests, in the order sent.
		received.clear();
		KeyPair source = PKIHelper.getKeyPair();
		assertEquals(1, client.setCertificates(serverCert, clientCert, source.getPrivate()).getStatus());
		assertEquals(3, client.preAuthorize(clientCert).getStatus());
		assertEquals(4, client.authorize(clientCert).getStatus());
		assertEquals(5, client.authorize("VALTAREX", source.getPublic(), "alice", new String[] { "ops", "dev" })
				.getStatus());
		// The password is passed as a 32-character hex string, which the server reads back
		// unchanged through getMd5Password.
		assertEquals(3, client.authorize("VALTAREX", "0123456789abcdef0123456789abcdef", "bob", new String[0])
				.getStatus());
		client.stopSession();

		// Order in received: 0 set certificates, 1 preauthorize, 2 authorize by certificate, 3 by
		// key, 4 by password.
		Adsap2SetCertificatesRequest set = (Adsap2SetCertificatesRequest) received.get(0);
		assertEquals(serverCert, set.getServerCertificate());
		assertEquals(clientCert, set.getRootCertificate());
		assertEquals(source.getPrivate(), set.getSourcePrivateKey());
		assertEquals(clientCert, ((Adsap2PreauthorizeRequest) received.get(1)).getSessionCertificate());
		Adsap2AuthorizeRequest byKey = (Adsap2AuthorizeRequest) received.get(3);
		assertEquals(source.getPublic(), byKey.getPublicKey());
		assertEquals("VALTAREX", byKey.getDomain());
		assertArrayEquals(new String[] { "ops", "dev" }, byKey.getGroups());
		Adsap2AuthorizeRequest byPassword = (Adsap2AuthorizeRequest) received.get(4);
		assertEquals("0123456789abcdef0123456789abcdef", byPassword.getMd5Password());
		assertEquals(0, byPassword.getGroups().length);
	}

	@Test
	public void unsupportedRequestsAndUntrustedClientsFail() throws Exception {
		Adsap2Client client = client(port, clientKeys, clientCert);
		client.establishSession();
		try {
			// The handler throws ExceptionNotSupported for this request, and the client surfaces
			// it as ExceptionRequestFailed.
			client.clearCertificates();
			fail();
		} catch (ExceptionRequestFailed expected) {
		}
		client.stopSession();

		KeyPair otherKeys = PKIHelper.getKeyPair();
		// The stranger trusts the server, but its own certificate is not one the server's handler
		// returns.
		Adsap2Client stranger = client(port, otherKeys, PKIHelper.generateCertificate("CN=stranger", otherKeys));
		try {
			// Either the handshake or the first request may fail, so both calls sit inside the
			// try.
			stranger.establishSession();
			stranger.preAuthorize(clientCert);
			fail();
		} catch (java.io.IOException expected) {
		}
		stranger.stopSession();
	}

	@Test
	public void idleConnectionIsClosedAndTheClientReconnects() throws Exception {
		int idlePort = freePort();
		// This server's inactivity timeout of 200 is far below the one-second sleep below, so it
		// closes the idle connection before the second request.
		Adsap2Server idle = startServer(idlePort, 200);
		Adsap2Client client = client(idlePort, clientKeys, clientCert);
		try {
			int before = Handler.connections.get();
			client.establishSession();
			assertEquals(3, client.preAuthorize(clientCert).getStatus());
			Thread.sleep(1000);
			assertEquals(3, client.preAuthorize(clientCert).getStatus());
			// Two counted connections: the first session, and the one the client opened again
			// after the server closed the idle one.
			assertEquals(2, Handler.connections.get() - before);
		} finally {
			client.stopSession();
			idle.stopService();
		}
	}

	@Test
	public void poolLendsReturnsAndDropsClearedSources() throws Exception {
		// The pool is a process-wide singleton, so clients left in it outlive this test.
		Adsap2ConnectionPool pool = Adsap2ConnectionPool.getInstance();
		Adsap2Key key = new Adsap2Key("127.0.0.1", port, clientKeys.getPrivate(), new X509Certificate[] { clientCert },
				new X509Certificate[] { serverCert });
		Adsap2Client first = (Adsap2Client) pool.borrowObject(key);
		assertTrue(first.isSessionActive());
		assertEquals(3, first.preAuthorize(clientCert).getStatus());
		pool.returnObject(key, first);
		Adsap2Client again = (Adsap2Client) pool.borrowObject(key);
		// A returned client is lent out again for the same key instead of a new one being built.
		assertSame(first, again);
		pool.returnObject(key, again);

		Adsap2ConnectionPool.clearByAddress("127.0.0.1");
		Adsap2Client fresh = (Adsap2Client) pool.borrowObject(key);
		assertNotSame(first, fresh);
		assertTrue(!first.isSessionActive() && fresh.isSessionActive());
		pool.returnObject(key, fresh);
		// an idle pooled client would hold the server's stop until the pool evicts it
		Adsap2ConnectionPool.clearByAddress("127.0.0.1");
	}

	@Test
	public void exampleAuthorizesThroughItsOwnServer() throws Exception {
		// Prefix of flags that open the sun.security x509, util and pkcs10 packages to classpath
		// code.
		String x = "--add-exports=java.base/sun.security.";
		// Starts a separate JVM that runs the example source file directly, with this test's
		// classpath, and merges stderr into stdout.
		Process p = new ProcessBuilder(java.nio.file.Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
				x + "x509=ALL-UNNAMED", x + "util=ALL-UNNAMED", x + "pkcs10=ALL-UNNAMED",
				"-cp", System.getProperty("java.class.path"), "examples/Adsap2Example.java").redirectErrorStream(true)
				.start();
		// Reading all output before waiting drains the pipe, so the child cannot stall on a full
		// output buffer.
		String out = new String(p.getInputStream().readAllBytes());
		// The output is the failure message, so a non-zero exit shows what the example printed.
		assertEquals(out, 0, p.waitFor());
		assertTrue(out, out.contains("authorize alice: status 0") && out.contains("authorize mallory: status 1"));
	}
}
