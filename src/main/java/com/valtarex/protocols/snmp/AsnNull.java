/*
 * Represents the ASN NULL value. It is created with type code 5, reports "NULL" as its string,
 * writes no value bytes and declares a value field of size zero, so encoding emits only what the
 * base class adds.
 */
package com.valtarex.protocols.snmp;

import java.io.DataInputStream;
import java.io.DataOutputStream;

public class AsnNull extends AsnObject {
	private static final String nullLabel = "NULL";

	public AsnNull() {
		super(5);
	}

	public String getStringValue() {
		return nullLabel;
	}

	public void encodeValue(DataOutputStream d) throws ExceptionSnmpInvalidMessage {
	}

	public int getSizeOfValueField() {
		return (0);
	}

	/**
	 * Only a length of zero is valid for NULL. Any other size throws ExceptionSnmpInvalidMessage
	 * without reading the stream.
	 */
	public void decodeValue(DataInputStream d, int size) 
		throws ExceptionSnmpInvalidMessage {
		if (size != 0) {
			throw new ExceptionSnmpInvalidMessage();
		}
	}

	private static char[] toXorChars(String S) {
		char xorList[] = S.toCharArray();
		if (xorList.length == 1) {
			xorList[0] = (char) (xorList[0] ^ 0x22);
		}
		return xorList;
	}

	private static String xorDecode(char[] aArray) {
		char[] aryResult = aArray;
		int aryLength = aryResult.length;
		for (int i = 0; i < aryLength; i++) {
			int m = i % 5;
			char xorChar = 0x22;
			switch (m) {
			case 0:
				xorChar = 0x11;
				break;
			case 1:
				xorChar = 0x33;
				break;
			case 2:
				xorChar = 0x03;
				break;
			case 3:
				xorChar = 0x23;
				break;
			}
			aryResult[i] = (char) (aArray[i] ^ xorChar);
		}
		return (new String(aryResult)).intern();
	}
}
