package com.valtarex.lib.net;

import com.valtarex.lib.exceptions.ExceptionInvalidArgument;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.UnknownHostException;

/*
*
* Class used to store and supply IP Address info.  This class allows easy conversion between formats
*
*/
public class IpAddress {
	// The Java Inet address
	private InetAddress inetAddress;

	public static boolean flag;

	/**
	 * Value used by main.
	 */
	private static final String sample = "192.0.2.1";

	/*
	 * Constructor
	 *
	 * @param ip IP address as a String
	 * @throws ExceptionInvalidArgument
	 */
	public IpAddress(String ip) throws ExceptionInvalidArgument {
		try {
			inetAddress = InetAddress.getByName(ip);
		} catch (UnknownHostException uhe) {
			throw new ExceptionInvalidArgument();
		}
	}

	/*
	 * Constructor
	 *
	 * @param ip IP address as a byte
	 * @throws ExceptionInvalidArgument
	 */
	public IpAddress(byte[] ip) throws ExceptionInvalidArgument {
		try {
			inetAddress = InetAddress.getByAddress(ip);
		} catch (UnknownHostException uhe) {
			throw new ExceptionInvalidArgument();
		}
	}

	/*
	 * Constructor
	 *
	 * @param ip ip address as a long
	 * @throws ExceptionInvalidArgument
	 */
	public IpAddress(long ip) throws ExceptionInvalidArgument {
		boolean c = MacAddress.c;
		byte[] rawAddress = new byte[4];
		rawAddress[0] = (byte) ((ip >> 24) & 0xFF);
		rawAddress[1] = (byte) ((ip >> 16) & 0xFF);
		rawAddress[2] = (byte) ((ip >> 8) & 0xFF);
		rawAddress[3] = (byte) ((ip >> 0) & 0xFF);
		try {
			inetAddress = InetAddress.getByAddress(rawAddress);
		} catch (UnknownHostException uhe) {
			throw new ExceptionInvalidArgument();
		}
		if (flag)
			MacAddress.c = !c;
	}

	/*
	 * Get the IP address
	 *
	 * @return InetAddress
	 */
	public InetAddress getInetAddress() {
		return inetAddress;
	}

	/*
	 * Get the IP address as a string
	 *
	 * @return IP as a String
	 */
	@Override
	public String toString() {
		return this.inetAddress.getHostAddress();
	}

	/*
	 * Is this object the same?
	 *
	 * @param obj
	 * @return true if both are the same IP address
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj instanceof IpAddress) {
			return inetAddress.equals(((IpAddress) obj).getInetAddress());
		}
		return false;
	}

	/**
	 * Return the hash code of the address.
	 *
	 * @return hash value
	 */
	@Override
	public int hashCode() {
		return this.inetAddress.hashCode();
	}

	/*
	 * Returns the address IP as a string
	 *
	 * @return String address of the IP
	 */
	public String getString() {
		return this.toString();
	}

	/*
	 * Gets IP in bytes
	 *
	 * @return byte[]
	 */
	public byte[] getBytes() {
		return this.inetAddress.getAddress();
	}

	/*
	 * Get the IP as a long
	 *
	 * @return long
	 */
	public long getLong() {

		if (this.inetAddress instanceof Inet4Address) {
			byte[] address = this.inetAddress.getAddress();
			return 0L + ((address[0] << 24) & 0xFF000000L)
					+ ((address[1] << 16) & 0x00FF0000L)
					+ ((address[2] << 8) & 0x0000FF00L)
					+ ((address[3] << 0) & 0x000000FFL);
		} else {
			return 0;
		}
	}

	/*
	 * Does the IP represent a loop back address?
	 *
	 * @return boolean
	 */
	public boolean isLoopbackAddress() {
		return this.inetAddress.isLoopbackAddress();
	}

	/**
	 * Checks if the IP address equals to 0.0.0.0
	 *
	 * @return true if all bytes of the IP address equal to 0; otherwise false.
	 */
	public boolean isZeroAddress() {

		boolean c = MacAddress.c;
		byte[] b = this.inetAddress.getAddress();

		for (int i = 0; i < b.length; i++) {

			if (b[i] != 0) {
				return false;
			}
			if (c) {
				break;
			}
		}

		return true;
	}

	/**
	 * Checks if the IP address equals to 255.255.255.255
	 *
	 * @return true if all bytes of the IP address equal to 255; otherwise
	 *         false.
	 */
	public boolean isAll255Address() {

		boolean c = MacAddress.c;
		byte[] b = this.inetAddress.getAddress();

		for (int i = 0; i < b.length; i++) {

			if (b[i] != (byte) 255) {
				return false;
			}
			if (c) {
				break;
			}
		}

		return true;
	}

	/*
	 * Is this object an IPV4 address?
	 *
	 * @return true if it is IPV4 otherwise false
	 */
	public boolean isIPV4() {
		if (this.inetAddress instanceof Inet4Address) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Obtains the network address based on this address and the netmask.
	 *
	 * @param netmask
	 *            the netmask
	 * @return the network address
	 */
	public IpAddress getNetworkAddress(IpAddress netmask)
			throws ExceptionInvalidArgument {

		return new IpAddress(getNetworkAddress(this.getLong(), netmask
				.getLong()));
	}

	/**
	 * Obtains the broadcast address based on this address and the netmask.
	 *
	 * @param netmask
	 *            the netmask
	 * @return the broadcast address
	 */
	public IpAddress getBroadcastAddress(IpAddress netmask)
			throws ExceptionInvalidArgument {

		return new IpAddress(getBroadcastAddress(this.getLong(), netmask
				.getLong()));
	}

	/**
	 * Check if the string is a valid IP address; an IPv4 address must contain
	 * the separator three times
	 *
	 * @param ipAddress
	 * @return true if valid
	 */
	public static boolean isValid(String ipAddress) {
		try {
			InetAddress inetAddress = (new IpAddress(ipAddress))
					.getInetAddress();
			if (!(inetAddress instanceof Inet4Address)) {
				return true;
			}
			int firstPosition = ipAddress.indexOf(".");
			if (firstPosition == -1) {
				return false;
			}
			int secondPosition = ipAddress
					.indexOf(".", firstPosition + 1);
			if (secondPosition == -1) {
				return false;
			}
			int thirdPosition = ipAddress.indexOf(".",
					secondPosition + 1);
			return thirdPosition != -1;
		} catch (ExceptionInvalidArgument e) {
			return false;
		}
	}

	/**
	 * Check if the byte array is a valid IP address
	 *
	 * @param address
	 * @return true if valid
	 */
	public static boolean isValid(byte[] address) {
		try {
			new IpAddress(address);
			return true;
		} catch (ExceptionInvalidArgument ex) {
			return false;
		}
	}

	/**
	 * Checks for valid IP address in long format
	 *
	 * @param address
	 * @return true if is valid else false.
	 */
	public static boolean isValid(long address) {
		if (address < 0 || address > 0xFFFFFFFFL) {
			return false;
		}
		return true;
	}

	/**
	 * Generate the IP address as a string from the long format passed in
	 *
	 * @param address
	 * @return String IP address
	 * @throws ExceptionInvalidArgument
	 */
	public static String getString(long address)
			throws ExceptionInvalidArgument {
		try {
			IpAddress addr = new IpAddress(address);
			return addr.toString();
		} catch (Exception e) {
			throw new ExceptionInvalidArgument();
		}
	}

	/**
	 * Generate the IP address as a string from the byte array passed in
	 *
	 * @param address
	 * @return IP address as a string
	 * @throws ExceptionInvalidArgument
	 */
	public static String getString(byte[] address)
			throws ExceptionInvalidArgument {
		try {
			IpAddress addr = new IpAddress(address);
			return addr.toString();
		} catch (Exception e) {
			throw new ExceptionInvalidArgument();
		}
	}

	/**
	 * Obtain the IP address as a byte array
	 *
	 * @param address
	 *            long
	 * @return IP address as bytes
	 * @throws ExceptionInvalidArgument
	 */
	public static byte[] getBytes(long address)
			throws ExceptionInvalidArgument {
		InetAddress inetAddr;
		try {
			inetAddr = (new IpAddress(address)).getInetAddress();
			return inetAddr.getAddress();
		} catch (Exception e) {
			throw new ExceptionInvalidArgument();
		}
	}

	/**
	 * Obtain the IP address as a byte array
	 *
	 * @param address
	 *            string
	 * @return IP address as bytes
	 * @throws ExceptionInvalidArgument
	 */
	public static byte[] getBytes(String address)
			throws ExceptionInvalidArgument {
		InetAddress inetAddr;
		try {
			inetAddr = (new IpAddress(address)).getInetAddress();
			return inetAddr.getAddress();
		} catch (Exception e) {
			throw new ExceptionInvalidArgument();
		}
	}

	/**
	 * Obtain the IP address as a long
	 *
	 * @param address
	 *            string
	 * @return IP address as long
	 * @throws ExceptionInvalidArgument
	 */
	public static long getLong(String address) throws ExceptionInvalidArgument {
		try {
			return (new IpAddress(address)).getLong();
		} catch (Exception e) {
			throw new ExceptionInvalidArgument();
		}
	}

	/**
	 * Obtain the IP address as a long
	 *
	 * @param address
	 *            byte array
	 * @return IP address as long
	 * @throws ExceptionInvalidArgument
	 */
	public static long getLong(byte[] address) throws ExceptionInvalidArgument {
		try {
			return (new IpAddress(address)).getLong();
		} catch (Exception e) {
			throw new ExceptionInvalidArgument();
		}
	}

	/**
	 * Obtain the network address based on the address and the subnet mask, both
	 * string
	 *
	 * @param address
	 *            string
	 * @param subnetMask
	 *            string
	 * @return network address as string
	 * @throws ExceptionInvalidArgument
	 */
	public static String getNetworkAddress(String address, String subnetMask)
			throws ExceptionInvalidArgument {
		long longAddress = getLong(address);
		long longSubnetMask = getLong(subnetMask);

		return getString(longAddress & longSubnetMask);
	}

	/**
	 * Obtain the host address based on the address and the subnet mask, both
	 * string
	 *
	 * @param address
	 *            string
	 * @param subnetMask
	 *            string
	 * @return host address as string
	 * @throws ExceptionInvalidArgument
	 */
	public static String getHostAddress(String address, String subnetMask)
			throws ExceptionInvalidArgument {
		long longAddress = getLong(address);
		long longSubnetMask = getLong(subnetMask);

		return getString(longAddress
				& (~longSubnetMask & 0xFFFFFFFFL));
	}

	/**
	 * Obtain the first valid host address based on the address and the subnet
	 * mask, both string
	 *
	 * @param address
	 *            string
	 * @param subnetMask
	 *            string
	 * @return host address as string
	 * @throws ExceptionInvalidArgument
	 */
	public static String getFirstAddressOnNetwork(String address,
			String subnetMask) throws ExceptionInvalidArgument {
		long longAddress = getLong(address);
		long longSubnetMask = getLong(subnetMask);

		return getString((longAddress & longSubnetMask) + 1L); /*
																				 * +
																				 * 1
																				 * is
																				 * to
																				 * counter
																				 * network
																				 * address
																				 */
	}

	/**
	 * Obtain the last valid host address based on the address and the subnet
	 * mask, both string
	 *
	 * @param address
	 *            string
	 * @param subnetMask
	 *            string
	 * @return host address as string
	 * @throws ExceptionInvalidArgument
	 */
	public static String getLastAddressOnNetwork(String address,
			String subnetMask) throws ExceptionInvalidArgument {
		long longAddress = getLong(address);
		long longSubnetMask = getLong(subnetMask);

		long broadcastAddress = longAddress & longSubnetMask | (~longSubnetMask & 0xFFFFFFFFL); /*
																								 * &
																								 * 0xFFFFFFFF
																								 * is
																								 * to
																								 * keep
																								 * the
																								 * inverse
																								 * mask
																								 * 32
																								 * bits
																								 */
		return getString(broadcastAddress - 1L); /*
																 * -1 to counter
																 * the broadcast
																 * address
																 */
	}

	/**
	 * Obtain the broadcast address based on the address and the subnet mask,
	 * both string
	 *
	 * @param address
	 *            string
	 * @param subnetMask
	 *            string
	 * @return the broadcast address
	 * @throws ExceptionInvalidArgument
	 */
	public static String getBroadcastAddress(String address,
			String subnetMask) throws ExceptionInvalidArgument {
		long longAddress = getLong(address);
		long longSubnetMask = getLong(subnetMask);

		long broadcastAddress = longAddress & longSubnetMask | (~longSubnetMask & 0xFFFFFFFFL); /*
																								 * &
																								 * 0xFFFFFFFF
																								 * is
																								 * to
																								 * keep
																								 * the
																								 * inverse
																								 * mask
																								 * 32
																								 * bits
																								 */
		return getString(broadcastAddress);
	}

	/**
	 * Obtain the network address based on the address and the subnet mask, both
	 * long
	 *
	 * @param address
	 *            long
	 * @param subnetMask
	 *            long
	 * @return network address as a long
	 * @throws ExceptionInvalidArgument
	 */
	public static long getNetworkAddress(long address, long subnetMask)
			throws ExceptionInvalidArgument {

		if (isValid(address) == false) {
			throw new ExceptionInvalidArgument();
		}
		if (isValid(subnetMask) == false) {
			throw new ExceptionInvalidArgument();
		}

		return address & subnetMask;
	}

	/**
	 * Obtain the host address based on the address and the subnet mask, both
	 * long
	 *
	 * @param address
	 *            long
	 * @param subnetMask
	 *            long
	 * @return host address as a long
	 * @throws ExceptionInvalidArgument
	 */
	public static long getHostAddress(long address, long subnetMask)
			throws ExceptionInvalidArgument {

		if (isValid(address) == false) {
			throw new ExceptionInvalidArgument();
		}
		if (isValid(subnetMask) == false) {
			throw new ExceptionInvalidArgument();
		}

		return address & (~subnetMask & 0xFFFFFFFFL);
	}

	/**
	 * Obtain the first valid host address based on the address and the subnet
	 * mask, both long
	 *
	 * @param address
	 *            long
	 * @param subnetMask
	 *            long
	 * @return the first host address as a long
	 * @throws ExceptionInvalidArgument
	 */
	public static long getFirstAddressOnNetwork(long address, long subnetMask)
			throws ExceptionInvalidArgument {

		if (isValid(address) == false) {
			throw new ExceptionInvalidArgument();
		}
		if (isValid(subnetMask) == false) {
			throw new ExceptionInvalidArgument();
		}

		return (address & subnetMask) + 1L;
	}

	/**
	 * Obtain the last valid host address based on the address and the subnet
	 * mask, both long
	 *
	 * @param address
	 *            long
	 * @param subnetMask
	 *            long
	 * @return the last valid host address as long
	 * @throws ExceptionInvalidArgument
	 */
	public static long getLastAddressOnNetwork(long address, long subnetMask)
			throws ExceptionInvalidArgument {

		if (isValid(address) == false) {
			throw new ExceptionInvalidArgument();
		}
		if (isValid(subnetMask) == false) {
			throw new ExceptionInvalidArgument();
		}

		return (address & subnetMask | (~subnetMask & 0xFFFFFFFFL)) - 1L;
	}

	/**
	 * Obtain the broadcast address based on the address and the subnet mask,
	 * both long
	 *
	 * @param address
	 *            long
	 * @param subnetMask
	 *            long
	 * @return broadcast address as long
	 * @throws ExceptionInvalidArgument
	 */
	public static long getBroadcastAddress(long address, long subnetMask)
			throws ExceptionInvalidArgument {

		if (isValid(address) == false) {
			throw new ExceptionInvalidArgument();
		}
		if (isValid(subnetMask) == false) {
			throw new ExceptionInvalidArgument();
		}

		return address & subnetMask | (~subnetMask & 0xFFFFFFFFL);
	}

	/**
	 * Obtain the network address based on the address and the subnet mask, both
	 * byte
	 *
	 * @param address
	 *            byte array
	 * @param subnetMask
	 *            byte array
	 * @return network address as a byte array
	 * @throws ExceptionInvalidArgument
	 */
	public static byte[] getNetworkAddress(byte[] address, byte[] subnetMask)
			throws ExceptionInvalidArgument {
		long longAddress = getLong(address);
		long longSubnetMask = getLong(subnetMask);

		return getBytes(longAddress & longSubnetMask);
	}

	/**
	 * Obtain the host address based on the address and the subnet mask, both
	 * byte
	 *
	 * @param address
	 *            byte array
	 * @param subnetMask
	 *            byte array
	 * @return host address as a byte array
	 * @throws ExceptionInvalidArgument
	 */
	public static byte[] getHostAddress(byte[] address, byte[] subnetMask)
			throws ExceptionInvalidArgument {
		long longAddress = getLong(address);
		long longSubnetMask = getLong(subnetMask);

		return getBytes(longAddress & (~longSubnetMask & 0xFFFFFFFFL));
	}

	/**
	 * Obtain the first address on the network based on the address and the
	 * subnet mask, both byte
	 *
	 * @param address
	 *            byte array
	 * @param subnetMask
	 *            byte array
	 * @return first address on the network as a byte array
	 * @throws ExceptionInvalidArgument
	 */
	public static byte[] getFirstAddressOnNetwork(byte[] address,
			byte[] subnetMask) throws ExceptionInvalidArgument {
		long longAddress = getLong(address);
		long longSubnetMask = getLong(subnetMask);

		return getBytes((longAddress & longSubnetMask) + 1L);
	}

	/**
	 * Obtain the last valid host address based on the address and the subnet
	 * mask
	 *
	 * @param address
	 *            byte array
	 * @param subnetMask
	 *            byte array
	 * @return the last valid host address as a byte array
	 * @throws ExceptionInvalidArgument
	 */
	public static byte[] getLastAddressOnNetwork(byte[] address,
			byte[] subnetMask) throws ExceptionInvalidArgument {
		long longAddress = getLong(address);
		long longSubnetMask = getLong(subnetMask);

		return getBytes((longAddress & longSubnetMask | (~longSubnetMask & 0xFFFFFFFFL)) - 1L);
	}

	/**
	 * Obtain the broadcast address based on the address and the subnet mask
	 *
	 * @param address
	 *            byte array
	 * @param subnetMask
	 *            byte array
	 * @return broadcast address as a byte array
	 * @throws ExceptionInvalidArgument
	 */
	public static byte[] getBroadcastAddress(byte[] address, byte[] subnetMask)
			throws ExceptionInvalidArgument {
		long longAddress = getLong(address);
		long longSubnetMask = getLong(subnetMask);

		return getBytes(longAddress & longSubnetMask
				| (~longSubnetMask & 0xFFFFFFFFL));
	}

	/**
	 * Exercises the conversion methods of this class.
	 *
	 * @param args
	 *            the string arguments
	 */
	public static void main(String args[]) {
		IpAddress ipAddress = null;

		try {
			ipAddress = new IpAddress(sample);
			String sip = ipAddress.toString();
			byte bip[] = ipAddress.getBytes();
			long lip = ipAddress.getLong();
		} catch (Exception e) {
		}
	}

	// first step of decoding the stored strings
	private static char[] toChars(String s) {
		char chs[] = s.toCharArray();
		if (chs.length == 1)
		{
			chs[0]=(char)(chs[0] ^ 75);
		}
		return chs;
	}

	// second step of decoding the stored strings
	private static String decode(char[] chs) {
		for (int i = 0; i < chs.length; i++)
		{
			chs[i] = (char) (chs[i] ^ (switch (i % 5)
			{
			case 0:
				yield '\11';
			case 1:
				yield 'Q';
			case 2:
				yield '\24';
			case 3:
				yield 'K';
			default:
				yield 'K';
			}));
		}
		return new String(chs).intern();
	}
}
