package com.valtarex.protocols.app;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Copies what the remote host sends to the proxy's client, until the end of
 * the stream; then closes both sockets.
 */
class RemoteRelay extends Thread {

	private IPv6ProxyClient client;

	RemoteRelay(IPv6ProxyClient client) {
		this.client = client;
	}

	public void run() {
		byte[] buffer = new byte[4096];
		try {
			OutputStream out = client.clientSocket.getOutputStream();
			int count;
			while (!client.stopped && (count = client.input.read(buffer)) != -1) {
				out.write(buffer, 0, count);
				out.flush();
			}
		} catch (IOException e) {
			// a closed socket ends the relay
		}
		IPv6ProxyClient.closeClient(client);
	}
}
