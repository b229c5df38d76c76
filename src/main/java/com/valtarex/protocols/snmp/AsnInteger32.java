/*
 * Holds a signed 32-bit INTEGER and converts it to and from its BER value bytes. The encoder
 * writes the shortest two's-complement form, and the decoder accepts one to four bytes.
 */
package com.valtarex.protocols.snmp;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.math.BigInteger;

/**
 * ASN.1 INTEGER (Integer32), tag 0x02.
 */
public class AsnInteger32 extends AsnObject {
	private int value;

	public AsnInteger32(int value) {
		super(2);
		this.value = value;
	}

	public int getIntegerValue() {
		return value;
	}

	public String getStringValue() {
		return Integer.toString(value);
	}

	public void encodeValue(DataOutputStream d) throws IOException {
		// BigInteger.toByteArray gives the shortest two's-complement form, so 127 encodes as the
		// one byte 0x7F and 128 as the two bytes 0x00 0x80.
		d.write(BigInteger.valueOf(value).toByteArray());
	}

	public int getSizeOfValueField() {
		return BigInteger.valueOf(value).toByteArray().length;
	}

	public void decodeValue(DataInputStream d, int size) throws IOException, ExceptionSnmpInvalidMessage {
		// More than four bytes cannot fit an int, and zero bytes carry no value.
		if (size < 1 || size > 4) {
			throw new ExceptionSnmpInvalidMessage();
		}
		byte[] bytes = new byte[size];
		d.readFully(bytes);
		// The bytes are read as signed big-endian, so a single 0xFF decodes as -1.
		value = new BigInteger(bytes).intValue();
	}
}
