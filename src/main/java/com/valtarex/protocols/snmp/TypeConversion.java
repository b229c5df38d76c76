/*
 * Static helpers that turn loosely typed MIB variable values into a String, long, Number, byte
 * array, IpAddress or MacAddress. The other converters fall back on asString, which reads byte
 * arrays as UTF-8 and char arrays as text, and otherwise calls toString.
 */
package com.valtarex.protocols.snmp;

import com.valtarex.lib.exceptions.ExceptionInvalidArgument;
import com.valtarex.lib.net.IpAddress;
import com.valtarex.lib.net.MacAddress;

import java.net.InetAddress;
import java.nio.charset.StandardCharsets;

/**
 * Converts the Java values of MIB variables from one type to another.
 * Each method answers null when the value cannot be converted.
 */
public class TypeConversion {
	private TypeConversion() {
	}

	public static String asString(Object obj) {
		if (obj == null) {
			return null;
		}
		if (obj instanceof byte[]) {
			return new String((byte[]) obj, StandardCharsets.UTF_8);
		}
		if (obj instanceof char[]) {
			return new String((char[]) obj);
		}
		return obj.toString();
	}

	public static String asString(Object obj, String defaultValue) {
		String s = asString(obj);
		return s != null ? s : defaultValue;
	}

	/**
	 * @throws NumberFormatException if the value is not a number
	 */
	public static long asLong(Object obj) {
		if (obj instanceof Number) {
			return ((Number) obj).longValue();
		}
		// Non-numbers go through asString with "" for null, so null or blank text reaches
		// parseLong as "" and throws NumberFormatException. The text " 42 " gives 42 after
		// trimming.
		return Long.parseLong(asString(obj, "").trim());
	}

	public static Number asNumber(Object obj) {
		if (obj instanceof Number) {
			return (Number) obj;
		}
		try {
			// Catching the parse failure turns text such as "abc" into null instead of an
			// exception.
			return Long.valueOf(asLong(obj));
		} catch (NumberFormatException e) {
			return null;
		}
	}

	public static byte[] asByteArray(Object obj) {
		// A null input passes through the cast and is returned as null.
		if (obj == null || obj instanceof byte[]) {
			return (byte[]) obj;
		}
		if (obj instanceof MacAddress) {
			return ((MacAddress) obj).getBytes();
		}
		if (obj instanceof IpAddress) {
			return ((IpAddress) obj).getBytes();
		}
		// Any other object becomes the UTF-8 bytes of its text, so the string "AB" gives 0x41
		// 0x42.
		return asString(obj).getBytes(StandardCharsets.UTF_8);
	}

	public static IpAddress asIpAddress(Object obj) {
		try {
			if (obj instanceof IpAddress) {
				return (IpAddress) obj;
			}
			if (obj instanceof InetAddress) {
				return new IpAddress(((InetAddress) obj).getAddress());
			}
			if (obj instanceof byte[]) {
				return new IpAddress((byte[]) obj);
			}
			String s = asString(obj, "").trim();
			// An empty string gives null whatever isValid says of it, and text that fails isValid
			// gives null without reaching the constructor.
			return IpAddress.isValid(s) && s.length() > 0 ? new IpAddress(s) : null;
		} catch (ExceptionInvalidArgument e) {
			// Constructor failures on byte arrays, InetAddress bytes or text also become null.
			return null;
		}
	}

	public static MacAddress asMacAddress(Object obj) {
		try {
			if (obj instanceof MacAddress) {
				return (MacAddress) obj;
			}
			if (obj instanceof byte[]) {
				return new MacAddress((byte[]) obj);
			}
			return new MacAddress(asString(obj));
		} catch (ExceptionInvalidArgument e) {
			return null;
		}
	}
}
