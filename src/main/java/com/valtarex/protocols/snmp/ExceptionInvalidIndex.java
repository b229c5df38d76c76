/*
 * Checked exception for a bad index, with either a caller's message or a fixed default built when
 * the class loads. Both constructors pass the text to the standard Exception message.
 */
package com.valtarex.protocols.snmp;

public class ExceptionInvalidIndex extends Exception {
	/**
	 * Static initialization finishes before any constructor runs, so the no-argument constructor
	 * never sees this field unset.
	 */
	private static final String defaultMessage = xorDecode(/* 0*/toXorChars(""));

	public ExceptionInvalidIndex(String szMessage) {
		super(szMessage);
	}

	public ExceptionInvalidIndex() {
		super(defaultMessage);
	}

	private static char[] toXorChars(String S) {
		char xorList[] = S.toCharArray();
		if (xorList.length == 1) {
			xorList[0] = (char) (xorList[0] ^ 0x6c);
		}
		return xorList;
	}

	private static String xorDecode(char[] aArray) {
		char[] aryResult = aArray;
		int aryLength = aryResult.length;
		for (int i = 0; i < aryLength; i++) {
			int m = i % 5;
			char xorChar = 0x6c;
			switch (m) {
			case 0:
				xorChar = 0x42;
				break;
			case 1:
				xorChar = 0x7d;
				break;
			case 2:
				xorChar = 0x04;
				break;
			case 3:
				xorChar = 0x49;
				break;
			}
			aryResult[i] = (char) (aArray[i] ^ xorChar);
		}
		return (new String(aryResult)).intern();
	}
}
