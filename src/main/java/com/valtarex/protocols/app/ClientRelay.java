package com.valtarex.protocols.app;

import java.io.IOException;
import java.io.InputStream;

/**
 * Copies what the proxy's client sends to the remote host, until the end of
 * the stream; then closes both sockets.
 */
class ClientRelay extends Thread {

	private IPv6ProxyClient client;

	ClientRelay(IPv6ProxyClient client) {
		this.client = client;
	}

	public void run() {
		byte[] buffer = new byte[4096];
		try {
			InputStream in = client.clientSocket.getInputStream();
			int count;
			while (!client.stopped && (count = in.read(buffer)) != -1) {
				client.output.write(buffer, 0, count);
				client.output.flush();
			}
		} catch (IOException e) {
			// a closed socket ends the relay
		}
		IPv6ProxyClient.closeClient(client);
	}
}
