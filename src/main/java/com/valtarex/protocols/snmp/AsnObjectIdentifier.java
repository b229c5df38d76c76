/*
 * Holds an OBJECT IDENTIFIER as an array of arcs, read as unsigned 32-bit numbers, and converts it
 * to and from BER sub-identifier bytes. encoded() builds the value bytes afresh for both
 * encodeValue and getSizeOfValueField, so the size reported always matches the bytes written.
 */
package com.valtarex.protocols.snmp;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * ASN.1 OBJECT IDENTIFIER, tag 0x06.
 */
public class AsnObjectIdentifier extends AsnObject {
	private int[] value;

	public AsnObjectIdentifier(int[] value) {
		super(6);
		this.value = value;
	}

	public int[] getOidValue() {
		return value;
	}

	public String getStringValue() {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < value.length; i++) {
			if (i > 0) {
				sb.append('.');
			}
			// Masking with 0xFFFFFFFFL prints arcs above Integer.MAX_VALUE as unsigned numbers.
			sb.append(value[i] & 0xFFFFFFFFL);
		}
		return sb.toString();
	}

	// the encoded value: the first two arcs as one sub-identifier, each in base 128
	private byte[] encoded() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Starting at index 1 merges the first two arcs, so 1.3.6 gives 40*1+3 = 43 and then 6, as
		// the bytes 0x2B 0x06. A one-arc value is multiplied by 40 on its own, and an empty array
		// gives no bytes.
		for (int i = (value.length > 1) ? 1 : 0; i < value.length; i++) {
			long arc = value[i] & 0xFFFFFFFFL;
			if (i == 1) {
				arc += 40L * value[0];
			} else if (value.length == 1) {
				arc *= 40L;
			}
			int shift = 28;
			// Skips leading zero 7-bit groups so the first byte is not a bare 0x80. For example,
			// 200 starts at shift 7 and yields 0x81 0x48.
			while (shift > 0 && (arc >>> shift) == 0) {
				shift -= 7;
			}
			for (; shift > 0; shift -= 7) {
				out.write((int) (0x80 | ((arc >>> shift) & 0x7F)));
			}
			out.write((int) (arc & 0x7F));
		}
		return out.toByteArray();
	}

	public void encodeValue(DataOutputStream d) throws IOException {
		d.write(encoded());
	}

	public int getSizeOfValueField() {
		return encoded().length;
	}

	public void decodeValue(DataInputStream d, int size) throws IOException, ExceptionSnmpInvalidMessage {
		byte[] bytes = new byte[size];
		d.readFully(bytes);
		// size + 1 slots are enough because each byte ends at most one sub-identifier and only the
		// first one yields two arcs.
		int[] arcs = new int[size + 1];
		int count = 0;
		long arc = 0;
		for (int i = 0; i < size; i++) {
			arc = (arc << 7) | (bytes[i] & 0x7F);
			if ((bytes[i] & 0x80) == 0) {
				if (count == 0) {
					// The first sub-identifier splits into two arcs, with the first capped at 2.
					// For example, 43 gives 1 and 3, and 88 gives 2 and 8.
					int first = (int) Math.min(arc / 40, 2);
					arcs[count++] = first;
					arcs[count++] = (int) (arc - 40L * first);
				} else {
					arcs[count++] = (int) arc;
				}
				arc = 0;
			} else if (i == size - 1) {
				throw new ExceptionSnmpInvalidMessage();
			}
		}
		value = new int[count];
		System.arraycopy(arcs, 0, value, 0, count);
	}
}
