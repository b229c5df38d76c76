/*
 * Converts values between plain Java objects and SNMP ASN objects, steered by an optional MibNode
 * that supplies a type code, a type symbol and a symbol map. convertFromJavaToAsn first replaces a
 * symbolic name with its mapped value, then picks an encoder by the node's type code and falls
 * back to toAsnObject when there is no node or the encoder returns null. convertFromAsnToJava
 * unwraps the ASN value, reshapes it by type code through TypeConversion, and maps the result back
 * to a symbol name, or to a list of bit names for type 3. All members are static and the
 * constructor is private.
 */
package com.valtarex.protocols.snmp;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionInvalidArgument;
import com.valtarex.lib.net.IpAddress;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.InetAddress;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class AsnMibConversionHelper {

	private AsnMibConversionHelper() {
		// prevent instantiation of this class, so all methods must be static
	}

	/**
	 * Entries are read by the index marked beside each one: 1, 3, 8 and 9 are charset names for
	 * String encoding and decoding, and 0, 2 and 4 are compared with the node's type symbol,
	 * ignoring case.
	 */
	private static final String[] strings = { "Unsigned32" /* 0*/, "US-ASCII" /* 1*/,
			"Gauge32" /* 2*/, "UTF-8" /* 3*/,
			"Integer32" /* 4*/, xorDecode(/* 5*/toXorChars("")),
			xorDecode(/* 6*/toXorChars("")), " is not a valid IP address" /* 7*/,
			"US-ASCII" /* 8*/, "UTF-8" /* 9*/,
			xorDecode(/* 10*/toXorChars("")), xorDecode(/* 11*/toXorChars("")) };
	
	public static AsnObject convertFromJavaToAsn(Object obj, MibNode mibNode) {
		// A String that is a key of the node's symbol map is replaced by its mapped value before
		// any conversion, so a symbolic label is encoded as its value and a null mapped value
		// produces AsnNull.
		if ((mibNode != null) && (obj instanceof String)) {
			Map symbols = mibNode.getSymbols();
			if (symbols.containsKey(obj)) {
				obj = symbols.get(obj);
			}
		}
		if (obj == null) {
			return new AsnNull();
		} else if (obj instanceof AsnObject) {
			return (AsnObject) obj;
		} else if (mibNode == null){
			return toAsnObject(obj);
		}

		AsnObject asnObject = null;
		// Type codes not listed here leave asnObject null, so the return statement falls back to
		// toAsnObject. For type 1 the type symbol decides: Integer32 truncates to int, Unsigned32
		// and Gauge32 build an AsnUnsigned32 with 66, and any other symbol chooses by magnitude.
		switch (mibNode.getType()) {
		case 6:
			asnObject = toOctetStringWithCharset(obj, strings[1]);
			break;
		case 1:
			if(mibNode.getTypeSymbol() != null && mibNode.getTypeSymbol().equalsIgnoreCase(strings[4])) {
				asnObject = toInteger32(obj);
			}
			else if (mibNode.getTypeSymbol() != null
					&& (mibNode.getTypeSymbol().equalsIgnoreCase(strings[0]) ||
							mibNode.getTypeSymbol().equalsIgnoreCase(strings[2]))) {
				asnObject = toUnsigned32(obj);
			} else {
				asnObject = toIntegerOrUnsigned(obj);
			}
			break;
		case 8:
			asnObject = toIpAddressValue(obj);
			break;
		case 7:
			asnObject = toOctetStringWithCharset(obj, strings[3]);
			break;
		case 3:
			asnObject = toOctetString(obj);
			break;
		case 9:
			asnObject = toRawOctetString(obj);
			break;
		}
		return asnObject != null ? asnObject : toAsnObject(obj);
	}

	public static Object convertFromAsnToJava(AsnObject asnObject, MibNode mibNode) {
		// Read once on entry; when set, the symbol search below stops after checking the first map
		// entry.
		boolean gotoDefault = AbstractMibAccess.abortRequested;
		Object obj = null;
		if (asnObject instanceof AsnNull) {
			return null;
		}
		if (asnObject instanceof AsnInteger32) {
			obj = new Integer(((AsnInteger32) asnObject).getIntegerValue());
		} else if (asnObject instanceof AsnUnsigned32) {
			obj = new Long(((AsnUnsigned32) asnObject).getUnsignedValue());
		} else if (asnObject instanceof AsnObjectIdentifier) {
			obj = ((AsnObjectIdentifier) asnObject).getStringValue();
		} else if (asnObject instanceof AsnOctetString) {
			obj = ((AsnOctetString) asnObject).getOctetStringValue();
		} else if (asnObject instanceof AsnIpAddress) {
			// If the address cannot be wrapped, obj stays null.
			try {
				obj = new IpAddress(((AsnIpAddress) asnObject).getIpAddressValue());
			} catch (ExceptionInvalidArgument e) {
			}
		} else {
			obj = asnObject.toString();
		}
		// Kept so that a type conversion returning null does not lose the unwrapped value; it is
		// restored below.
		Object originalValue = obj;
		if (mibNode != null) {
			try {
				switch (mibNode.getType()) {
				case 9:
					obj = TypeConversion.asMacAddress(obj);
					break;
				case 8:
					obj = TypeConversion.asIpAddress(obj);
					break;
				case 1:
					obj = TypeConversion.asNumber(obj);
					break;
				case 2:
					if (!(obj instanceof Number)) {
						// Parses the string form, so an unwrapped OID string or text must hold a
						// number.
						obj = new Double(obj.toString());
					}
					break;
				case 6:
					if (obj instanceof byte[]) {
						obj = new String((byte[]) obj, strings[8]);
					} else {
						obj = TypeConversion.asString(obj);
					}
					break;
				case 7:
					obj = TypeConversion.asString(obj);
					break;
				case 3:
					obj = TypeConversion.asByteArray(obj);
					break;
				}
			} catch (UnsupportedEncodingException e) {
			}
			if (obj == null) {
				obj = originalValue;
			}
			// For non-bits types, the value's string form is compared with each map value, and the
			// first matching key is returned in its place. Example: symbols {"up" -> "1"} and an
			// AsnInteger32 of 1 yield "up" if the string form is "1". With no match, the string
			// form is returned.
			if (mibNode.getSymbols().size() > 0) {
				if (mibNode.getType() == 3) {
					obj = bitsToSymbols(mibNode, obj);
				} else {
					obj = TypeConversion.asString(obj);
					for (Iterator i = mibNode.getSymbols().entrySet().iterator(); i.hasNext();) {
						Map.Entry e = (Map.Entry) i.next();
						if (obj.equals(e.getValue())) {
							obj = e.getKey();
							break;
						}
						if (gotoDefault) {
							break;
						}
					}
				}
			}
		}
		return obj;
	}

	/**
	 * Walks the bits of each byte from most to least significant, counting positions across bytes,
	 * and looks up each set bit's position as a decimal string among the map values. Example:
	 * bytes {0x80, 0x01} set positions 0 and 15, giving "a b" if those positions map to "a" and
	 * "b"; unmapped positions are skipped. obj must be a byte[].
	 */
	private static String bitsToSymbols(MibNode mibNode, Object obj) {
		boolean gotoDefault = AbstractMibAccess.abortRequested;
		byte[] bytes = (byte[]) obj;
		int bitCount = 0;
		StringBuilder symbolicString = new StringBuilder();

		symbolicString.append("");
		for (int i = 0; i < bytes.length; i++) {
			byte b = bytes[i];

			for (int j = 7; j >= 0; j--) {
				// BigInteger.valueOf sign-extends a negative byte, but bits 0 to 7 still match the
				// byte, so 0x80 tests true at bit 7.
				if (BigInteger.valueOf(b).testBit(j)) {

					String symbol = (String) findKeyByValue(mibNode.getSymbols(), "" + bitCount);
					if (null != symbol) {

						if (!symbolicString.toString().equals("")) {

							symbolicString.append(" ");
						}
						symbolicString.append(symbol);
					}
				}
				bitCount++;
				if (gotoDefault) {
					break;
				}
			}
			if (gotoDefault) {
				break;
			}
		}

		symbolicString.append("");

		return symbolicString.toString();
	}

	/**
	 * Linear scan that returns the first key whose value equals the given string, or null when
	 * none does.
	 */
	private static Object findKeyByValue(Map variableMap, String value) {
		boolean gotoDefault = AbstractMibAccess.abortRequested;
		Set allKeys = variableMap.keySet();
		Iterator iterator = allKeys.iterator();
		while (iterator.hasNext()) {
			Object next = iterator.next();
			if (variableMap.get(next).equals(value)) {
				return next;
			}
			if (gotoDefault) {
				break;
			}
		}
		return null;
	}

	/**
	 * A byte[] is wrapped as is; otherwise the string form is encoded in the named charset. An
	 * unknown charset is logged and null returned, which makes the caller fall back to
	 * toAsnObject.
	 */
	private static AsnOctetString toOctetStringWithCharset(Object obj, String charsetName) {
		if (obj instanceof byte[]) {
			return new AsnOctetString((byte[]) obj);
		}
		try {
			return new AsnOctetString(TypeConversion.asString(obj).getBytes(charsetName));
		} catch (UnsupportedEncodingException e) {
			Trace.logError(strings[5], (strings[6] + charsetName), e);
		}
		return null;
	}

	private static AsnOctetString toOctetString(Object obj) {
		byte[] bytes = TypeConversion.asByteArray(obj);
		return bytes != null ? new AsnOctetString(bytes) : null;
	}

	/**
	 * Any value up to Integer.MAX_VALUE, including every negative value, becomes AsnInteger32.
	 * Larger values become AsnUnsigned32 built with 65: 3000000000 takes that branch.
	 */
	private static AsnObject toIntegerOrUnsigned(Object obj) {
		long v = TypeConversion.asLong(obj);
		if (v <= Integer.MAX_VALUE) {
			return new AsnInteger32((int) v);
		} else {
			return new AsnUnsigned32(65, v);
		}
	}
	
	private static AsnObject toInteger32(Object obj) {
		long v = TypeConversion.asLong(obj);
		// The cast keeps the low 32 bits, so 4294967295 becomes -1.
		return new AsnInteger32((int) v);
	}
	
	private static AsnObject toUnsigned32(Object obj) {
		long v = TypeConversion.asLong(obj);
		return new AsnUnsigned32(66, v);
	}

	/**
	 * An unparseable but empty value, or null mapped to "", yields 0.0.0.0. Any other unparseable
	 * value throws IllegalArgumentException, with the value at the start of its message.
	 */
	private static AsnIpAddress toIpAddressValue(Object obj) {
		IpAddress ipAddress = TypeConversion.asIpAddress(obj);
		if (ipAddress != null) {
			return new AsnIpAddress(ipAddress.getBytes());
		} else {
			if (TypeConversion.asString(obj, "").equals("")) {
				// Set the IP to 0.0.0.0 if no address is given
				return new AsnIpAddress(new byte[] { 0, 0, 0, 0 });
			} else {
				// a valid IP address must have been given
				throw new IllegalArgumentException(obj + strings[7]);
			}
		}
	}
	
	private static AsnOctetString toRawOctetString(Object obj) {
		byte[] bytes = TypeConversion.asByteArray(obj);
		return bytes != null ? new AsnOctetString(bytes) : null;
	}
	
	/**
	 * Fallback encoder, tried in order: byte[], char[] encoded in the charset at index 9,
	 * IpAddress, InetAddress (whose getAddress gives 16 bytes for IPv6), Number chosen by
	 * magnitude as in toIntegerOrUnsigned, and otherwise the string form.
	 */
	private static AsnObject toAsnObject(Object obj) {
		if (obj instanceof byte[]) {
			return new AsnOctetString((byte[]) obj);
		} else if (obj instanceof char[]) {
			try {
				return new AsnOctetString(new String((char[]) obj).getBytes(strings[9]));
			} catch (UnsupportedEncodingException e) {
				Trace.logError(strings[11], strings[10], e);
				return null;
			}
		} else if (obj instanceof IpAddress) {
			return new AsnIpAddress(((IpAddress) obj).getBytes());
		} else if (obj instanceof InetAddress) {
			return new AsnIpAddress(((InetAddress) obj).getAddress());
		} else if (obj instanceof Number) {
			long v = ((Number) obj).longValue();
			if (v <= Integer.MAX_VALUE) {
				return new AsnInteger32((int) v);
			} else {
				return new AsnUnsigned32(65, v);
			}
		}
		return new AsnOctetString(TypeConversion.asString(obj));
	}

	private static char[] toXorChars(String S) {
		char xorList[] = S.toCharArray();
		if (xorList.length == 1) {
			xorList[0] = (char) (xorList[0] ^ 0x7e);
		}
		return xorList;
	}

	/**
	 * XORs each character in place with one of five values chosen by its index modulo 5, so the
	 * array passed in is changed. It then returns the interned string.
	 */
	private static String xorDecode(char[] aArray) {
		char[] aryResult = aArray;
		int aryLength = aryResult.length;
		for (int i = 0; i < aryLength; i++) {
			int m = i % 5;
			char xorChar = 0x7e;
			switch (m) {
			case 0:
				xorChar = 0x23;
				break;
			case 1:
				xorChar = 0x79;
				break;
			case 2:
				xorChar = 0x7c;
				break;
			case 3:
				xorChar = 0x26;
				break;
			}
			aryResult[i] = (char) (aArray[i] ^ xorChar);
		}
		return (new String(aryResult)).intern();
	}
}
