/*
 * Holds an ordered list of ASN.1 objects and encodes it as a BER constructed value. encodeValue
 * writes each item's tag, length and value in turn. getSizeOfValueField sums each item's full
 * getSize, so the outer length covers those headers. decodeValue buffers the whole value field,
 * then parses items one by one, choosing a class by tag and recursing into nested sequences and
 * PDUs.
 */
package com.valtarex.protocols.snmp;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * ASN.1 SEQUENCE (tag 0x30) or an SNMP PDU (tags 0xA0 to 0xA4): an ordered
 * list of ASN.1 objects.
 */
public class AsnSequence extends AsnObject {
	private Vector<AsnObject> items = new Vector<AsnObject>();

	public AsnSequence() {
		this(0x30);
	}

	public AsnSequence(int tag) {
		super(tag);
	}

	public void add(AsnObject item) {
		items.add(item);
	}

	public int size() {
		return items.size();
	}

	/**
	 * @param index the position of the item
	 * @param expectedTag the tag the item must have, 0 for any
	 * @return the item
	 * @throws ExceptionSnmpInvalidMessage if there is no such item, or it has another tag
	 */
	public AsnObject asnobjectAt(int index, int expectedTag) throws ExceptionSnmpInvalidMessage {
		if (index < 0 || index >= items.size()) {
			throw new ExceptionSnmpInvalidMessage();
		}
		AsnObject item = items.get(index);
		if (expectedTag != 0 && item.getTag() != expectedTag) {
			throw new ExceptionSnmpInvalidMessage();
		}
		return item;
	}

	public String getStringValue() {
		StringBuffer sb = new StringBuffer("{");
		for (int i = 0; i < items.size(); i++) {
			if (i > 0) {
				sb.append(", ");
			}
			sb.append(items.get(i).getStringValue());
		}
		return sb.append('}').toString();
	}

	public void encodeValue(DataOutputStream d) throws IOException, ExceptionSnmpInvalidMessage {
		for (AsnObject item : items) {
			item.encodeTag(d);
			encodeLength(d, item.getSizeOfValueField());
			item.encodeValue(d);
		}
	}

	public int getSizeOfValueField() {
		int size = 0;
		for (AsnObject item : items) {
			// getSize counts each item's tag byte and length bytes as well as its value.
			size += item.getSize();
		}
		return size;
	}

	public void decodeValue(DataInputStream d, int size) throws IOException, ExceptionSnmpInvalidMessage {
		byte[] bytes = new byte[size];
		d.readFully(bytes);
		// Parsing from a buffer of exactly size bytes keeps a nested item from reading past the
		// end of this sequence.
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes));
		// Clearing first means decoding into a reused object keeps no old items.
		items.clear();
		while (in.available() > 0) {
			int itemTag = decodeTag(in);
			int length = decodeLength(in);
			// A declared length longer than the bytes left in this sequence is rejected before the
			// item reads anything.
			if (length > in.available()) {
				throw new ExceptionSnmpInvalidMessage();
			}
			AsnObject item;
			switch (itemTag) {
			case 0x02:
				// The placeholder values given here are replaced by decodeValue below.
				item = new AsnInteger32(0);
				break;
			case 0x04:
				item = new AsnOctetString(new byte[0]);
				break;
			case 0x05:
				item = new AsnNull();
				break;
			case 0x06:
				item = new AsnObjectIdentifier(new int[0]);
				break;
			case 0x40:
				item = new AsnIpAddress(new byte[4]);
				break;
			case 0x41:
			case 0x42:
			case 0x43:
				item = new AsnUnsigned32(itemTag, 0);
				break;
			case 0x30:
			case 0xA0:
			case 0xA1:
			case 0xA2:
			case 0xA3:
			case 0xA4:
				item = new AsnSequence(itemTag);
				break;
			default:
				// Any tag not listed makes the whole message invalid.
				throw new ExceptionSnmpInvalidMessage();
			}
			item.decodeValue(in, length);
			items.add(item);
		}
	}
}
