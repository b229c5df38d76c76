package com.valtarex.protocols.snmp;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * An ASN.1 object in its BER form: a tag, a length and a value.
 */
public abstract class AsnObject {
	// flags that other classes test; false lets every loop run normally
	public static boolean verbose = false;
	public static boolean skipLoopFlag = false;
	public static boolean skipFlagToggle = false;
	public static boolean countingEnabled = false;
	public static boolean abortRequested = false;

	protected int tag;

	protected AsnObject(int tag) {
		this.tag = tag;
	}

	public int getTag() {
		return tag;
	}

	public void encodeTag(DataOutputStream d) throws IOException {
		d.writeByte(tag);
	}

	/**
	 * Writes a BER length: one byte below 128, else the long form.
	 */
	public static void encodeLength(DataOutputStream d, int length) throws IOException {
		if (length < 0x80) {
			d.writeByte(length);
			return;
		}
		int count = 1;
		while ((length >>> (8 * count)) != 0) {
			count++;
		}
		d.writeByte(0x80 | count);
		for (int i = count - 1; i >= 0; i--) {
			d.writeByte(length >>> (8 * i));
		}
	}

	public static int decodeTag(DataInputStream d) throws IOException {
		return d.readUnsignedByte();
	}

	/**
	 * Reads a BER length in its short or long form.
	 */
	public static int decodeLength(DataInputStream d) throws IOException, ExceptionSnmpInvalidMessage {
		int first = d.readUnsignedByte();
		if (first < 0x80) {
			return first;
		}
		int count = first & 0x7F;
		if (count == 0 || count > 4) {
			throw new ExceptionSnmpInvalidMessage();
		}
		int length = 0;
		for (int i = 0; i < count; i++) {
			length = (length << 8) | d.readUnsignedByte();
		}
		if (length < 0) {
			throw new ExceptionSnmpInvalidMessage();
		}
		return length;
	}

	/**
	 * @return the size of the whole encoding: tag, length and value
	 */
	int getSize() {
		int size = getSizeOfValueField();
		int lengthSize = 1;
		if (size >= 0x80) {
			for (int n = size; n != 0; n >>>= 8) {
				lengthSize++;
			}
		}
		return 1 + lengthSize + size;
	}

	public abstract void encodeValue(DataOutputStream d) throws IOException, ExceptionSnmpInvalidMessage;

	public abstract int getSizeOfValueField();

	public abstract void decodeValue(DataInputStream d, int size) throws IOException, ExceptionSnmpInvalidMessage;

	public abstract String getStringValue();

	public String toString() {
		return getStringValue();
	}
}
