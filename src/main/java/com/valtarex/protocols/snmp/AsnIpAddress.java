/*
 * Holds an IpAddress as raw octets and prints it in dotted decimal. Decoding accepts exactly four
 * octets, while encoding writes whatever array the constructor was given.
 */
package com.valtarex.protocols.snmp;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * ASN.1 IpAddress, application tag 0x40: four octets.
 */
public class AsnIpAddress extends AsnObject {
	private byte[] value;

	public AsnIpAddress(byte[] value) {
		super(0x40);
		this.value = value;
	}

	public byte[] getIpAddressValue() {
		return value;
	}

	public String getStringValue() {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < value.length; i++) {
			if (i > 0) {
				sb.append('.');
			}
			// Masking with 0xFF turns signed bytes into 0..255, so the byte -64 prints as 192.
			sb.append(value[i] & 0xFF);
		}
		return sb.toString();
	}

	public void encodeValue(DataOutputStream d) throws IOException {
		d.write(value);
	}

	public int getSizeOfValueField() {
		return value.length;
	}

	public void decodeValue(DataInputStream d, int size) throws IOException, ExceptionSnmpInvalidMessage {
		// Any other length is rejected before reading, so no bytes are taken from the stream.
		if (size != 4) {
			throw new ExceptionSnmpInvalidMessage();
		}
		value = new byte[4];
		d.readFully(value);
	}
}
