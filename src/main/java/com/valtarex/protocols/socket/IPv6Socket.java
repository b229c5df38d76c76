package com.valtarex.protocols.socket;

import com.valtarex.lib.debug.Trace;

import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketException;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Random;
import java.util.Vector;

/*
 * Socket which can bind to a chosen local interface address before connecting,
 * and which overrides getLocalAddress() to report that address.
 */
public class IPv6Socket extends Socket
{
	public boolean m_bExit = false;
	IPv6Socket parentSocket = null;
	
	InetAddress  localAddress = null;
	InetAddress  remoteAddress = null;
	InetAddress  bindAddress = null;
	
	int port = 22;
	boolean useLocalBinding = false;
	int timeout = 0;

	private static final String[] strings = {
	/*   0 */ unscramble(toScrambledChars("")),
	/*   1 */ unscramble(toScrambledChars("")),
	/*   2 */ "localhost",
	/*   3 */ unscramble(toScrambledChars("")),
	/*   4 */ unscramble(toScrambledChars("")),
	/*   5 */ unscramble(toScrambledChars("")),
	/*   6 */ unscramble(toScrambledChars("")),
	/*   7 */ unscramble(toScrambledChars("")),
	/*   8 */ unscramble(toScrambledChars("")),
	/*   9 */ unscramble(toScrambledChars("")),
	/*  10 */ unscramble(toScrambledChars("")),
	/*  11 */ unscramble(toScrambledChars("")),
	/*  12 */ unscramble(toScrambledChars("")),
	/*  13 */ unscramble(toScrambledChars("")),
	/*  14 */ unscramble(toScrambledChars("")),
	/*  15 */ unscramble(toScrambledChars("")),
	/*  16 */ unscramble(toScrambledChars("")),
	/*  17 */ unscramble(toScrambledChars("")),
	/*  18 */ unscramble(toScrambledChars("")),
	/*  19 */ unscramble(toScrambledChars("")),
	/*  20 */ unscramble(toScrambledChars("")),
	/*  21 */ unscramble(toScrambledChars("")),
	/*  22 */ unscramble(toScrambledChars("")),
	/*  23 */ unscramble(toScrambledChars("")),
	/*  24 */ unscramble(toScrambledChars("")),
	/*  25 */ unscramble(toScrambledChars("")),
	/*  26 */ unscramble(toScrambledChars("")),
	/*  27 */ unscramble(toScrambledChars("")),
	/*  28 */ unscramble(toScrambledChars("")),
	/*  29 */ unscramble(toScrambledChars("")),
	/*  30 */ "localhost",
	/*  31 */ unscramble(toScrambledChars("")),
	/*  32 */ unscramble(toScrambledChars("")),
	/*  33 */ unscramble(toScrambledChars(""))};

	public IPv6Socket() throws IOException
	{
		super();
	}

	/**
	 *  This method implements a designated constructor that should be used when
	 *  an IPv6Socket has been requested.
	 * 
	 * @param remoteAddress
	 * @param port
	 * @param timeout
	 */
	public IPv6Socket(InetAddress remoteAddress, int port, int timeout)
	{

		Trace.logInfo(strings[10], strings[6] + remoteAddress.getHostAddress() + strings[11] + port);
		this.remoteAddress = remoteAddress;
		this.port = port;
		this.timeout = timeout;

		// Target socket address
		InetSocketAddress newSocketAddress = new InetSocketAddress(remoteAddress, port);
		
				
		if (remoteAddress.getHostAddress().indexOf(":") == -1)
		{
			Trace.logInfo(strings[9], strings[5]);
			// Connect directly
			try
			{
				super.connect(newSocketAddress, this.timeout);
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		else
		{
			Trace.logInfo(strings[7], strings[8]);
			
			// Connect through a chosen local interface address
			useLocalBinding = true;
			connectViaInterfaces(newSocketAddress);
		}
	}
	
	private void connectViaInterfaces(SocketAddress newSocketAddress)
	{
		Trace.logInfo(strings[17], strings[13]);
		
		try
		{
			Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
			Iterator<NetworkInterface> interfacesIter = Collections.list(interfaces).iterator();
			
			NetworkInterface iface = null;
			
			while(interfacesIter.hasNext())
			{
				iface = interfacesIter.next();
				collectCandidateAddresses(iface);
				if(m_bExit)
				{	// stop once a connection has been made
					break;
				}				
			}		

			if (bindAddress != null)
			{
				// Bind to an ephemeral port
				try
				{
					int randomPort = randomInRange(49152, 51152);
					
					Trace.logInfo(strings[19], strings[12] + bindAddress.getHostAddress() + strings[18] + randomPort);
					
					InetSocketAddress socketAddress = new InetSocketAddress(bindAddress, randomPort);
					
					super.bind(socketAddress);
					
					Trace.logInfo(strings[15], strings[20] + bindAddress.getHostAddress());

					InetSocketAddress connectSocketAddress = new InetSocketAddress(remoteAddress, this.port);

					// Now connect to the remote address at the port
					try
					{
						super.connect(connectSocketAddress, this.timeout);

						Trace.logInfo(strings[21], strings[14] + remoteAddress.getHostAddress());

						if (isConnected())
						{
							Trace.logInfo(strings[16], strings[24]);

							m_bExit = true;

							localAddress = bindAddress;
						}
					}
					catch (IOException e)
					{
						throw e;
					}
				}
				catch (IOException e)
				{
					Trace.logError(strings[25], strings[23] + e);
				}
			}
		}
		catch (IOException e)
		{
			Trace.logError(strings[22], strings[26] + e);
		}
	}
	
	/**
	 *  This method extracts a list of the valid local addresses from the specified NetworkInterface
	 * 
	 * @param iface
	 */
	private void collectCandidateAddresses(NetworkInterface iface) throws SocketException {
		Trace.logInfo(strings[0], strings[1]);

		Vector<InetAddress> candidates = new Vector<InetAddress>();

		Iterator<InetAddress> ifaceAddrsIter = Collections.list(iface.getInetAddresses()).iterator();

		InetAddress adr = null;

		while (ifaceAddrsIter.hasNext()) {
			adr = ifaceAddrsIter.next();

			// Skip loopback, wildcard, link-local and IPv4 addresses
			if (adr.isLoopbackAddress() || adr.isAnyLocalAddress() || adr.isLinkLocalAddress() || adr instanceof Inet4Address) {
				continue;
			}

			// Keep addresses whose first byte is in 32..64 or is 0xFC / 0xFD
			byte[] ba = adr.getAddress();

			for (int idx = 0; idx < 2; idx++) {
				if ((ba[0] >= 32 && ba[0] <= 64) || (ba[0] == -4) || (ba[0] == -3)) {
					// Add to candidate list
					candidates.add(adr);
				}
			}
		}

		if(candidates.size() > 0)
		{
			// Select the best of the candidates to use
			bindAddress = selectBestAddress(candidates, remoteAddress, iface);
		}
	}
		
	private InetAddress selectBestAddress(Vector<InetAddress> candidates, InetAddress remoteAddress, NetworkInterface iface)
	{
		if(candidates == null || remoteAddress == null || iface == null)
		{
			// Missing input, so fall back to a default address
			Trace.logInfo(strings[4], strings[3]);
			return new InetSocketAddress(strings[2], 0).getAddress();
		}
		
		// Find the candidate sharing the longest textual prefix with the remote address
		String remoteOffLinkAddr = remoteAddress.getHostAddress();

		int richestCompare = 0;
		int matchingCandidate = 0;

		// Get the last two bytes of the NetworkInterface's hardware address
		byte[] ifaceHwAddr = getHardwareSuffix(iface);
        
		for (int i = 0; i < candidates.size(); i++) {
			int compare = 0;
			// Check to see if the last two octets of this addresses matches the address of the
			// network interface in question
			InetAddress candidateAddr = candidates.elementAt(i);
			byte[] candHwAddr = candidateAddr.getAddress();
			int len = candHwAddr.length;

			if (ifaceHwAddr != null && ifaceHwAddr.length == 2 && (candHwAddr[len - 2]) == ifaceHwAddr[0] && (candHwAddr[len - 1]) == ifaceHwAddr[1]) {
				String candidateOffLinkAddr = candidateAddr.getHostAddress();

				for (int j = 0; j < candidateOffLinkAddr.length() && j < remoteOffLinkAddr.length(); j++) {
					if (candidateOffLinkAddr.charAt(j) == remoteOffLinkAddr.charAt(j)) {
						compare++;
					} else {
						break;
					}
				}

				if (compare > richestCompare) {
					richestCompare = compare;
					matchingCandidate = i;
				}
			}
		}

		return candidates.elementAt(matchingCandidate);
	}

	// Returns last two bytes of the hardware address of the specified NetworkInterface
	private byte[] getHardwareSuffix(NetworkInterface iface)
	{
		byte[] hwAddr = null;
		
		try
		{
			hwAddr = iface.getHardwareAddress();
		}
		catch (SocketException e)
		{
			e.printStackTrace();
			return null;
		}
		
		int octets = (hwAddr == null) ? 0 : hwAddr.length;
        
		if (octets > 1)
		{
			return new byte[] {hwAddr[octets - 2], hwAddr[octets - 1]};
		}
        else
        {
        	return hwAddr;
        }
	}
	
	private int randomInRange(int min, int max)
	{
		// Calculate such that you get a uniform distribution
		int result = min + (int)((long)(((long)max - (long)min + 1) * new Random().nextDouble()));
		return result;
	}
	
	/**
	 * Override this method to provide a better local address to use
	 */
	@Override
	public InetAddress getLocalAddress()
	{
		// Check to see if the local binding is in use
		if (!useLocalBinding)
		{
			Trace.logInfo(strings[31], strings[29]);
			return super.getLocalAddress();
		}

		if (localAddress == null)
		{
			// No bind address was set, so fall back to a default address
			localAddress = new InetSocketAddress(strings[30], 0).getAddress();

			Trace.logInfo(strings[32], strings[28]);
		}

		Trace.logInfo(strings[33], strings[27] + localAddress.getHostAddress());

		return localAddress;
	}

	/**
	 * This method returns a reference to the current IPv6Socket.
	 */
	public IPv6Socket getIPv6Socket() {
		return this;
	}
		
	// ========================================================
	// Begin obfuscation helper methods
	// ========================================================

	private static char[] toScrambledChars(String data) {
		char[] chars = data.toCharArray();
		/* if chars is only one character use exclusive or to generate a different clear value */
		if (chars.length == 1) {
			chars[0] ^= 101;
		}
		return chars;
	}

	private static String unscramble(char[] chars) {
		// simple unscramble using xor
		for (int i = 0, k = chars.length; i < k; i++) {
			switch (i % 5) {
				case 0:
					chars[i] ^= 27;
					break;
				case 1:
					chars[i] ^= 60;
					break;
				case 2:
					chars[i] ^= 91;
					break;
				case 3:
					chars[i] ^= 99;
					break;
				default:
					chars[i] ^= 101;
					break;
			}
		}
		return new String(chars).intern();
	}

}
