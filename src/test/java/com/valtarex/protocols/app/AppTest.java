/*
 * Tests the IPv6 proxy server against a loopback echo server, and the APP packet framing over real
 * socket channels. The proxy tests check forwarding in both directions, shutdown once a connection
 * ends, and the -1 port reported when no listening port can be bound. The framing test builds an
 * open-tunnel request with ProxyPacket and sends it twice through a SocketAttachment driven by a
 * Selector. It reads the packets back, then feeds corrupted copies to ProxyPacket and checks the
 * error code each one yields.
 */
package com.valtarex.protocols.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.channels.Selector;
import java.nio.channels.SelectionKey;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;

import org.junit.Test;

/**
 * The IPv6 proxy and the APP framing.
 */
public class AppTest {

	@Test
	public void proxyForwardsBothWaysThenStops() throws Exception {
		// A backlog of 1 is enough because only the proxy connects.
		final ServerSocket echo = new ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress());
		// A one-element array lets the lambda set a flag; the join below makes that write visible
		// to the test thread.
		final boolean[] closed = new boolean[1];
		Thread echoThread = new Thread(() -> {
			try (Socket s = echo.accept()) {
				InputStream in = s.getInputStream();
				OutputStream out = s.getOutputStream();
				int b;
				// Echoes byte by byte until the proxy closes its side, and only then marks the
				// connection closed.
				while ((b = in.read()) != -1) {
					out.write(b);
				}
				closed[0] = true;
			} catch (Exception e) {
			}
		});
		echoThread.start();

		IPv6ProxyServer proxy = new IPv6ProxyServer("127.0.0.1", echo.getLocalPort(), 5000);
		int port = proxy.getPort();
		assertTrue(port > 0);
		assertTrue(proxy.isRunning());
		try (Socket client = new Socket("127.0.0.1", port)) {
			client.getOutputStream().write("hello through the proxy".getBytes());
			// 23 is the length of "hello through the proxy"; readFully waits for all of them even
			// if they arrive over several reads.
			byte[] back = new byte[23];
			new java.io.DataInputStream(client.getInputStream()).readFully(back);
			assertEquals("hello through the proxy", new String(back));
		}
		// Closing the client must make the proxy close its connection to the echo server, which
		// ends the echo loop.
		echoThread.join(5000);
		assertTrue(closed[0]);
		proxy.stop();
		assertFalse(proxy.isRunning());
		echo.close();
	}

	@Test(timeout = 10000)
	public void proxyStopsAfterAFailedConnectionAndReportsAFailedStart() throws Exception {
		// a port that is bound but not listening: the proxy listens on the next one, and its remote connection is refused
		Socket blocker = new Socket();
		blocker.setReuseAddress(false);
		blocker.bind(new InetSocketAddress("127.0.0.1", 0));
		IPv6ProxyServer proxy = new IPv6ProxyServer("127.0.0.1", blocker.getLocalPort(), 5000);
		try (Socket client = new Socket("127.0.0.1", proxy.getPort())) {
			// Waits until the proxy sets its client field, so stop is exercised while the
			// connection is live; the test timeout bounds the wait.
			while (proxy.client == null) {
				Thread.sleep(10);
			}
			proxy.stop();
			assertFalse(proxy.isRunning());
		}
		blocker.close();

		// no port is free from 65535 on
		ServerSocket taken = null;
		try {
			taken = new ServerSocket(65535);
		} catch (java.io.IOException e) {
			// someone else holds it
		}
		assertEquals(-1, new IPv6ProxyServer("127.0.0.1", 65535, 100).getPort());
		if (taken != null) {
			taken.close();
		}
	}

	/**
	 * One command with a single four-byte session field, so the fixed offsets used below land on
	 * header, length and field bytes.
	 */
	private static byte[] packetBytes() {
		ProxyPacket packet = new ProxyPacket(AppConstants.OPEN_TUNNEL_REQUEST);
		packet.addField(AppConstants.OPEN_TUNNEL_REQUEST_FIELD_SESSION_ID, new byte[] { 0, 0, 0, 7 });
		return packet.toByteArray();
	}

	/**
	 * A single read may consume only part of a packet, so reads repeat until the packet reports
	 * itself complete, which the error loop below relies on for invalid packets too.
	 */
	private static ProxyPacket readPacket(SocketChannel from) throws Exception {
		ProxyPacket read = new ProxyPacket();
		while (!read.isComplete()) {
			read.read(from);
		}
		return read;
	}

	@Test
	public void packetsGoThroughASocketAttachmentAndAreChecked() throws Exception {
		ServerSocketChannel server = ServerSocketChannel.open();
		server.bind(new InetSocketAddress("127.0.0.1", 0));
		SocketChannel sending = SocketChannel.open(server.getLocalAddress());
		SocketChannel receiving = server.accept();
		Selector selector = Selector.open();
		Object lock = new Object();
		SocketAttachment attachment = new SocketAttachment(sending, selector, lock, ByteBuffer.allocate(0),
				ByteBuffer.allocate(0));

		byte[] bytes = packetBytes();
		assertEquals(1, bytes[0]);
		assertEquals(AppConstants.SIGNATURE, new String(bytes, 1, 4));
		// Both packets are queued before any select, so they must go out whole and in order.
		attachment.write(bytes);
		attachment.write(bytes);
		// Ten rounds of up to 100 ms each give the attachment time to flush; handle runs for each
		// selected key.
		for (int i = 0; i < 10; i++) {
			selector.select(100);
			for (SelectionKey key : selector.selectedKeys()) {
				((SocketAttachment) key.attachment()).handle();
			}
			// A Selector never removes keys from its selected set, so the set is cleared after
			// each round.
			selector.selectedKeys().clear();
		}
		for (int n = 0; n < 2; n++) {
			ProxyPacket read = readPacket(receiving);
			assertTrue(read.isValid());
			assertEquals(AppConstants.OPEN_TUNNEL_REQUEST, read.getCmd());
			assertArrayEquals(new byte[] { 0, 0, 0, 7 }, read.getField(AppConstants.OPEN_TUNNEL_REQUEST_FIELD_SESSION_ID));
		}
		attachment.close();
		// Closing the attachment also closes its channel.
		assertFalse(sending.isOpen());

		// a wrong last signature byte, and a wrong trailer
		byte[] badSignature = packetBytes();
		badSignature[4] ^= 1;
		byte[] badTrailer = packetBytes();
		badTrailer[badTrailer.length - 1] = 0;
		// a length with the top bit set, and a body of one byte before the trailer
		byte[] negativeLength = packetBytes();
		negativeLength[6] = (byte) 0xff;
		byte[] shortField = packetBytes();
		shortField[9] = 1;
		shortField[11] = 0x0d;
		int[] errors = { ProxyPacket.ERROR_BAD_HEADER, ProxyPacket.ERROR_BAD_TRAILER, ProxyPacket.ERROR_BODY_TOO_LONG,
				ProxyPacket.ERROR_FIELD_TOO_LONG };
		byte[][] bad = { badSignature, badTrailer, negativeLength, shortField };
		// Each bad packet goes over a new connection, so leftover bytes from one cannot be read as
		// part of the next.
		for (int i = 0; i < bad.length; i++) {
			SocketChannel out = SocketChannel.open(server.getLocalAddress());
			SocketChannel in = server.accept();
			out.write(ByteBuffer.wrap(bad[i]));
			ProxyPacket read = readPacket(in);
			assertFalse(read.isValid());
			assertEquals(errors[i], read.getErrorCode());
			out.close();
			in.close();
		}
		server.close();
	}
}
