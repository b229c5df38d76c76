/*
 * Checked exception whose getMessage returns one fixed text, built once when the class loads, in
 * place of any message passed to a superclass.
 */
package com.valtarex.protocols.snmp;

public class ExceptionAsnBadValue extends Exception {
	private static final String messageText = xorDecode(/* 0*/toXorChars(""));

	public String getMessage() {
		return messageText;
	}

	private static char[] toXorChars(String S) {
		char xorList[] = S.toCharArray();
		if (xorList.length == 1) {
			xorList[0] = (char) (xorList[0] ^ 0x5e);
		}
		return xorList;
	}

	/**
	 * XORs each character in place with one of five values chosen by its index modulo 5, then
	 * returns the interned string.
	 */
	private static String xorDecode(char[] aArray) {
		char[] aryResult = aArray;
		int aryLength = aryResult.length;
		for (int i = 0; i < aryLength; i++) {
			int m = i % 5;
			char xorChar = 0x5e;
			switch (m) {
			case 0:
				xorChar = 0x1d;
				break;
			case 1:
				xorChar = 0x55;
				break;
			case 2:
				xorChar = 0x09;
				break;
			case 3:
				xorChar = 0x65;
				break;
			}
			aryResult[i] = (char) (aArray[i] ^ xorChar);
		}
		return (new String(aryResult)).intern();
	}
}
