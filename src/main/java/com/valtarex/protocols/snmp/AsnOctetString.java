/*
 * Holds an OCTET STRING as raw bytes. The String constructor and getStringValue both use UTF-8,
 * and the value field is the stored bytes unchanged.
 */
package com.valtarex.protocols.snmp;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * ASN.1 OCTET STRING, tag 0x04.
 */
public class AsnOctetString extends AsnObject {
	private byte[] value;

	public AsnOctetString(byte[] value) {
		super(4);
		this.value = value;
	}

	public AsnOctetString(String value) {
		this(value.getBytes(StandardCharsets.UTF_8));
	}

	public byte[] getOctetStringValue() {
		return value;
	}

	public String getStringValue() {
		return new String(value, StandardCharsets.UTF_8);
	}

	public void encodeValue(DataOutputStream d) throws IOException {
		d.write(value);
	}

	public int getSizeOfValueField() {
		return value.length;
	}

	public void decodeValue(DataInputStream d, int size) throws IOException {
		// Reads exactly the declared size. Zero gives an empty value, and a stream that ends too
		// early makes readFully throw EOFException.
		value = new byte[size];
		d.readFully(value);
	}
}
