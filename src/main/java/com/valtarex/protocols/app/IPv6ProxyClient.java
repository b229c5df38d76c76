/*
 * Relays one already-accepted connection to a remote host. run connects to host:port on this
 * thread, wraps the remote socket's streams, and then starts a ClientRelay and a RemoteRelay, each
 * built with this object. If the connection fails, the accepted socket is closed. stopClient and
 * the static closeClient both close the sockets, and stopClient also raises the stopped flag.
 */
package com.valtarex.protocols.app;

import com.valtarex.lib.debug.Trace;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;

public class IPv6ProxyClient extends Thread {
	
	private static final int[] KEYS = { 34, 14, 86, 16, 109};

	Socket clientSocket = null;
	Socket remoteSocket = null;
	DataInputStream input = null;
	DataOutputStream output = null;

	String host = "";
	/**
	 * Placeholder only; the constructor always overwrites it.
	 */
	int port = 4122;
	boolean stopped = false;

	/**
	 * Log text for the constructor and run, looked up by index.
	 */
	private static final String[] strings = {
			decode(toChars("")),
			decode(toChars("")),
			decode(toChars("")),
			decode(toChars("")),
			decode(toChars("")),
			decode(toChars("")),
			decode(toChars("")) };

	public IPv6ProxyClient(String host, Socket socket, int port){
		Trace.logInfo(strings[0],strings[1]+host+strings[3]+socket+strings[2]+port);
		this.host = host;
		this.clientSocket = socket;
		this.port = port;
	}
	
	/**
	 * Closes the accepted socket first. remoteSocket is null-checked because run may fail before
	 * assigning it. An IOException from the first close skips the second.
	 */
	private void closeSockets(){
		
		try {
			clientSocket.close();
			if (remoteSocket != null)
				remoteSocket.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	public void stopClient(){
		closeSockets();
		// Set after the sockets are closed.
		this.stopped = true;
	}
	
	public void run(){
		try {
		    Trace.logInfo(strings[5], strings[4]+host+strings[6]+this.port);
			// Blocks until connected. Because this runs on the client thread, the caller of start
			// is not held up.
			remoteSocket = new Socket(host, port);
			input = new DataInputStream( remoteSocket.getInputStream());
			output = new DataOutputStream
			( remoteSocket.getOutputStream());
			
			// Both relays start only after input and output exist, so either can use the streams
			// at once.
			new ClientRelay(this).start();
			
			new RemoteRelay(this).start();
			
			
		} catch (UnknownHostException e) {
			System.err.println(e);
			closeSockets();
		} catch (IOException e) {
			System.err.println(e);
			closeSockets();
		}

		
	}
	

	static void closeClient(IPv6ProxyClient client) {
		client.closeSockets();
	}
	
	/**
	 * Alters only a one-character string, by XOR with 109.
	 */
	private static char[] toChars(String string) {
		char[] chars = string.toCharArray();
		if ( chars.length == 1 ) {
			chars[0] = (char)( ((int) chars[0]) ^ 109 );
		}
		return chars;
	} // toChars

	/**
	 * XORs in place with KEYS cycling every five characters, then interns the result.
	 */
	private static String decode(char[] chars) {
		int count = chars.length;
		for (int i = 0; i < count; i++) {
			chars[i] = (char)( ((int) chars[i]) ^ KEYS[i % KEYS.length] );
		}
		return new String(chars).intern();
	} // decode
}
