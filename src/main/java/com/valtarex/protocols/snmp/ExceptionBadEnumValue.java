/*
 * Checked exception that carries the enum value that was rejected. Its message is two fixed parts,
 * built once when the class loads, followed by that value.
 */
package com.valtarex.protocols.snmp;

public class ExceptionBadEnumValue extends Exception {

	String m_szEnumValue;

	private static final String[] messageParts = { xorDecode(/* 0*/toXorChars("")),
			xorDecode(/* 1*/toXorChars("")) };

	/**
	 * A null value is appended by StringBuffer as the text "null".
	 */
	public ExceptionBadEnumValue(String szEnum) {
		m_szEnumValue = szEnum;
	}

	public String getMessage() {
		StringBuffer message = new StringBuffer();
		message.append(messageParts[0]);
		message.append(messageParts[1]);
		message.append(m_szEnumValue);
		return message.toString();
	}

	private static char[] toXorChars(String S) {
		char xorList[] = S.toCharArray();
		if (xorList.length == 1) {
			xorList[0] = (char) (xorList[0] ^ 0x65);
		}
		return xorList;
	}

	/**
	 * XORs each character in place with a value chosen by its index modulo 5, then returns the
	 * interned string.
	 */
	private static String xorDecode(char[] aArray) {
		char[] aryResult = aArray;
		int aryLength = aryResult.length;
		for (int i = 0; i < aryLength; i++) {
			int m = i % 5;
			char xorChar = 0x65;
			switch (m) {
			case 0:
				xorChar = 0x1e;
				break;
			case 1:
				xorChar = 0x09;
				break;
			case 2:
				xorChar = 0x11;
				break;
			case 3:
				xorChar = 0x03;
				break;
			}
			aryResult[i] = (char) (aArray[i] ^ xorChar);
		}
		return (new String(aryResult)).intern();
	}

}
