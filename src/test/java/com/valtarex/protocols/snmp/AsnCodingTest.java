/*
 * Checks the BER coding of the SNMP ASN.1 types and the MIB helpers. encode writes one object as
 * tag, length and value through the library's own static methods. decode reads bytes back into an
 * AsnSequence, so a round trip must wrap its items in a sequence. Later tests use the shared
 * static MIB tree: nodes are created under arcs 99997 and 99998, then found by name, converted by
 * their declared type and shown in the table model.
 */
package com.valtarex.protocols.snmp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Arrays;

import org.junit.Test;

import com.valtarex.lib.net.IpAddress;
import com.valtarex.lib.net.MacAddress;

public class AsnCodingTest {
	/**
	 * Produces the complete encoding of o: its tag, the length of its value field in BER form,
	 * then the value.
	 */
	private static byte[] encode(AsnObject o) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		o.encodeTag(out);
		AsnObject.encodeLength(out, o.getSizeOfValueField());
		o.encodeValue(out);
		return bytes.toByteArray();
	}

	/**
	 * Reads one tag and length and decodes the value into a sequence, so the bytes must hold a
	 * sequence such as 0x30 or 0xA2.
	 */
	private static AsnSequence decode(byte[] bytes) throws Exception {
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes));
		AsnSequence seq = new AsnSequence(AsnObject.decodeTag(in));
		seq.decodeValue(in, AsnObject.decodeLength(in));
		return seq;
	}

	@Test
	public void eachTypeEncodesAsBerAndDecodesBack() throws Exception {
		// Integers use the fewest two's-complement bytes: -128 fits in 0x80, while 128 needs a
		// leading 0 so it is not read as negative.
		assertArrayEquals(new byte[] { 2, 1, (byte) 0x80 }, encode(new AsnInteger32(-128)));
		assertArrayEquals(new byte[] { 2, 2, 0, (byte) 0x80 }, encode(new AsnInteger32(128)));
		// 0xFFFFFFFF likewise needs a leading 0 byte, which makes the value five bytes long.
		assertArrayEquals(new byte[] { 0x41, 5, 0, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF },
				encode(new AsnUnsigned32(0x41, 0xFFFFFFFFL)));
		// The first two arcs combine as 40*1+3 = 43 = 0x2B, and 311 = 2*128 + 55 splits into
		// base-128 digits 0x82 (continuation bit set) and 0x37.
		assertArrayEquals(new byte[] { 6, 5, 0x2B, 6, 1, (byte) 0x82, 0x37 },
				encode(SnmpClientTest.oid("1.3.6.1.311")));
		assertArrayEquals(new byte[] { 0x40, 4, (byte) 192, 0, 2, 1 }, encode(new AsnIpAddress(new byte[] { (byte) 192, 0, 2, 1 })));
		assertArrayEquals(new byte[] { 5, 0 }, encode(new AsnNull()));

		AsnSequence pdu = new AsnSequence(0xA2);
		pdu.add(new AsnInteger32(-5));
		pdu.add(new AsnUnsigned32(0x43, 4000000000L));
		pdu.add(new AsnOctetString("text"));
		// 268435455 is 2^28 - 1, the largest value that fits in four base-128 sub-identifier
		// bytes.
		pdu.add(SnmpClientTest.oid("1.3.6.1.4.1.99999.268435455"));
		pdu.add(new AsnIpAddress(new byte[] { 10, 0, 0, 1 }));
		pdu.add(new AsnNull());
		AsnSequence message = new AsnSequence();
		message.add(pdu);
		// asnobjectAt takes an index and the tag expected there; the outer message holds only the
		// 0xA2 item.
		AsnSequence back = (AsnSequence) decode(encode(message)).asnobjectAt(0, 0xA2);
		assertEquals(-5, ((AsnInteger32) back.asnobjectAt(0, 2)).getIntegerValue());
		assertEquals(4000000000L, ((AsnUnsigned32) back.asnobjectAt(1, 0x43)).getUnsignedValue());
		assertEquals("text", back.asnobjectAt(2, 4).getStringValue());
		assertEquals("1.3.6.1.4.1.99999.268435455", back.asnobjectAt(3, 6).getStringValue());
		assertEquals("10.0.0.1", back.asnobjectAt(4, 0x40).getStringValue());
		assertEquals("NULL", back.asnobjectAt(5, 0).getStringValue());
		// The sequence's string form lists each item's string value in braces, separated by a
		// comma and a space.
		assertEquals("{-5, 4000000000, text, 1.3.6.1.4.1.99999.268435455, 10.0.0.1, NULL}", back.getStringValue());
	}

	@Test
	public void longFormLengthsAndUnsignedTags() throws Exception {
		byte[] value = new byte[300];
		Arrays.fill(value, (byte) 7);
		byte[] bytes = encode(new AsnOctetString(value));
		// 300 = 1*256 + 44, so the length takes long form: 0x82 says two length bytes follow, then
		// 1 and 44.
		assertArrayEquals(new byte[] { 4, (byte) 0x82, 1, 44 }, Arrays.copyOf(bytes, 4));
		AsnSequence seq = new AsnSequence();
		seq.add(new AsnOctetString(value));
		AsnSequence back = decode(encode(seq));
		assertArrayEquals(value, ((AsnOctetString) back.asnobjectAt(0, 4)).getOctetStringValue());

		// 0x81 says one length byte follows, holding 200; decodeTag returns 0xA2 as a positive
		// int, not a signed byte.
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(new byte[] { (byte) 0xA2, (byte) 0x81, (byte) 200 }));
		assertEquals(0xA2, AsnObject.decodeTag(in));
		assertEquals(200, AsnObject.decodeLength(in));
	}

	@Test
	public void malformedInputIsRejected() throws Exception {
		byte[][] bad = {
				{ 0x30, 3, 2, 5, 1 }, // item longer than its sequence
				{ 0x30, 2, 0x44, 0 }, // unknown tag
				{ 0x30, 2, 2, 0 }, // empty integer
				{ 0x30, (byte) 0x85, 1, 1, 1, 1, 1 }, // five length bytes
				{ 0x30, 3, 6, 1, (byte) 0x81 }, // unfinished sub-identifier
		};
		for (byte[] b : bad) {
			try {
				decode(b);
				fail(Arrays.toString(b));
			} catch (ExceptionSnmpInvalidMessage expected) {
			} catch (java.io.EOFException expected) {
			}
		}
		AsnSequence seq = new AsnSequence();
		seq.add(new AsnInteger32(1));
		// {0, 4} asks for an octet string where an integer sits; {1, 0} asks past the only item.
		for (int[] at : new int[][] { { 0, 4 }, { 1, 0 } }) {
			try {
				seq.asnobjectAt(at[0], at[1]);
				fail();
			} catch (ExceptionSnmpInvalidMessage expected) {
			}
		}
	}

	@Test
	public void valuesConvertByTheirMibType() throws Exception {
		// findOrCreate adds nodes to a tree shared by all tests, so each test uses its own arc and
		// does not depend on run order.
		MibNode node = MibNode.findOrCreate(SnmpClientTest.oid("1.3.6.1.4.1.99998.1"));
		// With type 8 set, the node converts an AsnIpAddress to IpAddress and a dotted string to
		// tag 0x40, the tag the encoding test expects for AsnIpAddress.
		node.setType(8);
		assertEquals(new IpAddress("10.1.1.1"), AsnMibConversionHelper.convertFromAsnToJava(
				new AsnIpAddress(new byte[] { 10, 1, 1, 1 }), node));
		assertEquals(0x40, AsnMibConversionHelper.convertFromJavaToAsn("10.1.1.2", node).getTag());

		MibNode mac = MibNode.findOrCreate(SnmpClientTest.oid("1.3.6.1.4.1.99998.2"));
		mac.setType(9);
		assertEquals(new MacAddress("00:11:22:33:44:55"), AsnMibConversionHelper.convertFromAsnToJava(
				new AsnOctetString(new byte[] { 0, 0x11, 0x22, 0x33, 0x44, 0x55 }), mac));

		MibNode status = MibNode.findOrCreate(SnmpClientTest.oid("1.3.6.1.4.1.99998.3"));
		status.setType(1);
		status.setTypeSymbol("Integer32");
		// The symbols map names to numbers for this node, so 2 converts to "down" and "up"
		// converts to 1.
		status.addSymbol("up", "1");
		status.addSymbol("down", "2");
		assertEquals("down", AsnMibConversionHelper.convertFromAsnToJava(new AsnInteger32(2), status));
		assertEquals(1, ((AsnInteger32) AsnMibConversionHelper.convertFromJavaToAsn("up", status)).getIntegerValue());

		MibNode gauge = MibNode.findOrCreate(SnmpClientTest.oid("1.3.6.1.4.1.99998.4"));
		gauge.setType(1);
		gauge.setTypeSymbol("Gauge32");
		// Gauge32 as the type symbol selects tag 0x42; with no node at all, the Long 3000000000
		// gets tag 0x41.
		assertEquals(0x42, AsnMibConversionHelper.convertFromJavaToAsn(Long.valueOf(7), gauge).getTag());
		assertEquals(0x41, AsnMibConversionHelper.convertFromJavaToAsn(Long.valueOf(3000000000L), null).getTag());
		// A null value converts to Java null.
		assertNull(AsnMibConversionHelper.convertFromAsnToJava(new AsnNull(), gauge));
	}

	@Test
	public void mibTreeFindsNodesByNameAndNumber() throws Exception {
		MibNode table = MibNode.findOrCreate(SnmpClientTest.oid("1.3.6.1.4.1.99997.2"));
		table.setName("demoTable");
		MibNode entry = MibNode.findOrCreate(SnmpClientTest.oid("1.3.6.1.4.1.99997.2.1"));
		entry.setName("demoEntry");
		MibNode descr = MibNode.findOrCreate(SnmpClientTest.oid("1.3.6.1.4.1.99997.2.1.2"));
		descr.setName("demoDescr");
		assertSame(descr, MibNode.getRoot().findDescendent("demoDescr"));
		// A name resolves alone or as a dotted path from a named ancestor; a path whose last part
		// is unknown gives null.
		assertSame(descr, MibNode.getRoot().findDescendent("demoTable.demoEntry.demoDescr"));
		assertSame(descr, table.findChild("demoEntry.demoDescr"));
		assertNull(table.findChild("demoEntry.other"));
		assertEquals("1.3.6.1.4.1.99997.2.1.2", descr.getOid().getStringValue());
		// The full name keeps numbers for unnamed ancestors and uses names where they are set.
		assertEquals("1.3.6.1.4.1.99997.demoTable.demoEntry.demoDescr", descr.getFullName());

		VarBind vb = new VarBind(null, new AsnNull());
		// The bracketed suffix is appended to the column's identifier as the row index, here 7.
		vb.setName("demoDescr[7]");
		assertEquals("1.3.6.1.4.1.99997.2.1.2.7", vb.getOidName().getStringValue());
		try {
			vb.setName("demoTable.noSuchColumn");
			fail();
		} catch (ExceptionUnknownMibName e) {
			assertEquals("1.3.6.1.4.1.99997.demoTable.demoTable.noSuchColumn", e.getMessage());
		}
	}

	@Test
	public void tableModelShowsNameSyntaxAndValue() throws Exception {
		AstractTableModelVarBinds model = new AstractTableModelVarBinds();
		model.addVarBind(new VarBind(SnmpClientTest.oid("1.3.6.1.2.1.1.5.0"), new AsnOctetString("host")));
		assertEquals("Name", model.getColumnName(0));
		assertEquals("Syntax", model.getColumnName(1));
		assertEquals("Value", model.getColumnName(2));
		assertEquals("1.3.6.1.2.1.1.5.0", model.getValueAt(0, 0));
		// The syntax column shows the value's tag as a decimal number, 4 for an octet string.
		assertEquals("4", model.getValueAt(0, 1));
		assertEquals("host", model.getValueAt(0, 2));
		model.removeVarBindAt(0);
		assertEquals(0, model.getRowCount());
	}
}
