package com.valtarex.lib.net;

import com.valtarex.lib.exceptions.ExceptionInvalidArgument;

import java.util.Arrays;

/*
*
* Class used to store and supply a MAC address: 6 bytes, written as text in
* the usual forms 00:11:22:AA:BB:CC, 00-11-22-AA-BB-CC, 0011.22AA.BBCC or
* 001122AABBCC.
*
*/
public class MacAddress {
	public static boolean c;

	// the 6 bytes of the address
	private byte[] address;

	/*
	 * Constructor
	 *
	 * @param mac MAC address as 6 bytes
	 * @throws ExceptionInvalidArgument
	 */
	public MacAddress(byte[] mac) throws ExceptionInvalidArgument {
		if (mac == null || mac.length != 6) {
			throw new ExceptionInvalidArgument();
		}
		address = mac.clone();
	}

	/*
	 * Constructor
	 *
	 * @param mac MAC address as text
	 * @throws ExceptionInvalidArgument
	 */
	public MacAddress(String mac) throws ExceptionInvalidArgument {
		if (mac == null) {
			throw new ExceptionInvalidArgument();
		}
		String hex = mac.trim().replaceAll("[:.\\-]", "");
		if (hex.length() != 12 || !hex.matches("[0-9A-Fa-f]+")) {
			throw new ExceptionInvalidArgument();
		}
		address = new byte[6];
		for (int i = 0; i < 6; i++) {
			address[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
	}

	/*
	 * Get the MAC address
	 *
	 * @return the 6 bytes
	 */
	public byte[] getBytes() {
		return address.clone();
	}

	/*
	 * @return the address as 00:11:22:AA:BB:CC
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < address.length; i++) {
			if (i > 0) {
				sb.append(':');
			}
			sb.append(Character.toUpperCase(Character.forDigit((address[i] >> 4) & 0x0F, 16)));
			sb.append(Character.toUpperCase(Character.forDigit(address[i] & 0x0F, 16)));
		}
		return sb.toString();
	}

	public boolean equals(Object o) {
		return (o instanceof MacAddress) && Arrays.equals(address, ((MacAddress) o).address);
	}

	public int hashCode() {
		return Arrays.hashCode(address);
	}
}
