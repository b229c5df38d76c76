/*
 * Opens a local listening port and hands a single accepted connection to an IPv6ProxyClient, which
 * relays it to host:port. The constructor starts a background thread running run. That thread
 * picks the first bindable port at or above port, binds it with the accept timeout and wakes any
 * waiters. getPort blocks on this object's monitor until the socket exists or setup has failed,
 * then returns the port or -1. Only one connection is accepted. The listener stays open until stop
 * closes it, stops the client and interrupts the thread.
 */
package com.valtarex.protocols.app;

import com.valtarex.lib.debug.Trace;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

public class IPv6ProxyServer implements Runnable {
	
	private static final int[] KEYS = { 15, 91, 94, 34, 114};

	String host = "";
	int port = 0;
	int localPort = 0;
	/**
	 * Passed to setSoTimeout in milliseconds; 0 makes accept wait indefinitely.
	 */
	int soTimeout = 0;
	
	ServerSocket serverSocket = null;
	
	IPv6ProxyClient client = null;
	
	private Thread thread = null;
	
	private static final String[] strings = {
			decode(toChars("")),
			decode(toChars("")),
			decode(toChars("")),
			decode(toChars("")),
			decode(toChars("")),
			decode(toChars("")),
			decode(toChars("")),
			decode(toChars("")),
			decode(toChars("")),
			decode(toChars("")),
			decode(toChars("")),
			decode(toChars("")),
			decode(toChars("")),
			decode(toChars("")),
			decode(toChars("")),
			decode(toChars("")),
			decode(toChars("")),
			decode(toChars("")) };
	
	public IPv6ProxyServer(String host, int port, int timeout){
		
		Trace.logInfo(strings[12], strings[11]+host+strings[9]+port+strings[13]+timeout);

		this.host = host;
		this.port = port;
		this.soTimeout = timeout;
		
		// The thread starts inside the constructor, so run can begin before the constructor
		// returns.
		thread = new Thread(this, strings[10]+port);
		thread.start();
	}
	
	public void run(){
		Socket socket = null;
		try {
			localPort = findFreePort( port );
			Trace.logInfo(strings[4], strings[5]+localPort);

			this.serverSocket  = new ServerSocket( localPort ); // we'll use this port
			this.serverSocket.setSoTimeout( soTimeout );
			
			// Wakes getPort now that serverSocket is set, which ends its wait loop.
			synchronized (this){
				notifyAll();
			}
			
			try{
				// Accepts once. A timeout arrives as a SocketTimeoutException (an IOException) and
				// takes the inner handler, which marks the port -1 for later getPort calls and
				// closes the listener.
				socket = this.serverSocket.accept();
				Trace.logInfo(strings[3], strings[8]+socket.getInetAddress().getHostAddress()+strings[7]+port);

				client = new IPv6ProxyClient(host, socket, port);
				client.start();
			}catch(IOException e){
				Trace.logError(strings[6], strings[0], e);

				localPort = -1;
				
				if(socket != null)
					socket.close();
				this.serverSocket.close();
			}
		} catch (IOException | RuntimeException e) {
			Trace.logError(strings[2], strings[1], e);

			// Setup failed, for example because the probed port was taken again before binding.
			// Marking -1 and notifying ends getPort's wait, so it returns -1.
			localPort = -1;
			synchronized (this){
				notifyAll();
			}
			e.printStackTrace();
		}
	}
		
	/**
	 * Turns false only when stop clears thread, not when run finishes.
	 */
	public boolean isRunning(){
		return thread != null;
	}
	public int getPort(){
		synchronized (this) {
			try {
				// Looping on the condition covers spurious wakeups; the wait ends once the socket
				// is bound or setup has failed.
				while (this.serverSocket == null && localPort != -1)
					this.wait();
			} catch (InterruptedException e) {
				e.printStackTrace();
				Thread.currentThread().interrupt();
				return -1;
			}
		}
		Trace.logInfo(strings[15], strings[14]+localPort);
		return localPort;
	}
	
	public void stop(){
		try {
			if(serverSocket != null)
				serverSocket.close();
		} catch (IOException e) { 
			Trace.logError(strings[17], strings[16], e);
			e.printStackTrace();
		}
		if(client != null)
			client.stopClient();
		
		// Copying to a local before clearing lets a repeated stop skip the interrupt.
		Thread t = thread;
		thread = null;
		if(t != null)
			t.interrupt();
		
	}
	/**
	 * Probes by binding and immediately closing, and returns the first port that succeeds; with
	 * 5000 busy and 5001 free, it returns 5001. Past 65535 the ServerSocket constructor throws
	 * IllegalArgumentException, which leaves the loop and reaches run's RuntimeException handler.
	 */
	private int findFreePort(int port){
		
		for( ; ; ){
			try {
				new ServerSocket( port ).close();
				return port;
			} catch (IOException e) {
				port++;
			}
		}
	}
	
	/**
	 * Alters only a one-character string, by XOR with 114.
	 */
	private static char[] toChars(String string) {
		char[] chars = string.toCharArray();
		if ( chars.length == 1 ) {
			chars[0] = (char)( ((int) chars[0]) ^ 114 );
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
