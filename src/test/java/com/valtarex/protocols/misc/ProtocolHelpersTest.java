/*
 * Checks the protocol helpers against the local machine. It covers an IPv6Socket connection to a
 * loopback listener and an HTTP ping against the JDK's built-in HttpServer before and after it
 * stops. It also covers the multicast scopes of the three AIDP groups, and the texts the ASMP
 * tables give for known and unknown codes.
 */
package com.valtarex.protocols.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;

import org.junit.Test;

import com.sun.net.httpserver.HttpServer;
import com.valtarex.protocols.aidp.Aidp;
import com.valtarex.protocols.asmp.Asmp;
import com.valtarex.protocols.asmp.AsmpErrorStatus;
import com.valtarex.protocols.asmp.AsmpMessageCode;
import com.valtarex.protocols.http.HttpHelper;
import com.valtarex.protocols.socket.IPv6Socket;

/**
 * IPv6Socket, HttpHelper, the AIDP groups and the ASMP tables.
 */
public class ProtocolHelpersTest {

	@Test
	public void ipv6SocketConnectsToALoopbackServer() throws Exception {
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
			IPv6Socket socket = new IPv6Socket(InetAddress.getByName("127.0.0.1"), server.getLocalPort(), 1000);
			assertTrue(socket.isConnected());
			assertEquals(InetAddress.getByName("127.0.0.1"), socket.getLocalAddress());
			// Accepting and closing clears the pending connection before the client socket closes.
			server.accept().close();
			socket.close();
		}
	}

	@Test
	public void httpPingReachesAServerAndNotAClosedPort() throws Exception {
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/", exchange -> {
			// A length of -1 sends the 204 reply with no body.
			exchange.sendResponseHeaders(204, -1);
			exchange.close();
		});
		http.start();
		int port = http.getAddress().getPort();
		try {
			// The address is given as host:port/path, without a scheme.
			assertTrue(HttpHelper.httpPing("127.0.0.1:" + port + "/"));
		} finally {
			http.stop(0);
		}
		// After stop the port has no listener, so the same ping must fail.
		assertFalse(HttpHelper.httpPing("127.0.0.1:" + port + "/"));
	}

	@Test
	public void aidpGroupsAreMulticastAddressesOfTheirScopes() throws Exception {
		assertTrue(InetAddress.getByName(Aidp.AIDP_MULTICAST_GROUP_LL).isMCLinkLocal());
		assertTrue(InetAddress.getByName(Aidp.AIDP_MULTICAST_GROUP_OL).isMCOrgLocal());
		assertTrue(InetAddress.getByName(Aidp.AIDP_MULTICAST_GROUP_GL).isMCGlobal());
	}

	@Test
	public void asmpTablesNameEachStatus() {
		assertEquals("1.0", Asmp.ASMP_VERSION);
		assertEquals("No error", AsmpErrorStatus.getErrorStatusMessage(AsmpErrorStatus.NOERROR));
		assertEquals("Unknown user or password",
				AsmpErrorStatus.getErrorStatusMessage(AsmpErrorStatus.UNKNOWN_USER_PASSWORD));
		assertEquals("Request timeout", AsmpErrorStatus.getErrorStatusMessage(AsmpErrorStatus.REQUEST_TIMEOUT));
		// Codes outside the tables map to fixed fallback texts, not null or an exception.
		assertEquals("Unknown error", AsmpErrorStatus.getErrorStatusMessage(0x7777));
		assertEquals("Connection rejected", AsmpMessageCode.getErrorStatusMessage(AsmpMessageCode.CONNECTION_REJECT));
		assertEquals("Unknown message code", AsmpMessageCode.getErrorStatusMessage(99));
	}
}
