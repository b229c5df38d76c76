/*
 * Holds a Counter32, Gauge32 or TimeTicks value as a long kept within 0..4294967295. It converts
 * the value to and from BER bytes and pads with a zero byte when the top bit is set.
 */
package com.valtarex.protocols.snmp;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.math.BigInteger;

/**
 * ASN.1 unsigned 32-bit application types: Counter32 (0x41),
 * Gauge32/Unsigned32 (0x42) and TimeTicks (0x43).
 */
public class AsnUnsigned32 extends AsnObject {
	private long value;

	public AsnUnsigned32(int tag, long value) {
		super(tag);
		// Masking keeps only the low 32 bits, so -1 is stored as 4294967295.
		this.value = value & 0xFFFFFFFFL;
	}

	public long getUnsignedValue() {
		return value;
	}

	public String getStringValue() {
		return Long.toString(value);
	}

	public void encodeValue(DataOutputStream d) throws IOException {
		// toByteArray adds a leading zero when the high bit is set, so 4294967295 encodes as the
		// five bytes 0x00 0xFF 0xFF 0xFF 0xFF.
		d.write(BigInteger.valueOf(value).toByteArray());
	}

	public int getSizeOfValueField() {
		return BigInteger.valueOf(value).toByteArray().length;
	}

	public void decodeValue(DataInputStream d, int size) throws IOException, ExceptionSnmpInvalidMessage {
		// Five bytes are allowed to make room for that leading zero.
		if (size < 1 || size > 5) {
			throw new ExceptionSnmpInvalidMessage();
		}
		byte[] bytes = new byte[size];
		d.readFully(bytes);
		// Signum 1 reads the bytes as unsigned, so a single 0xFF decodes as 255, not -1.
		value = new BigInteger(1, bytes).longValue() & 0xFFFFFFFFL;
	}
}
