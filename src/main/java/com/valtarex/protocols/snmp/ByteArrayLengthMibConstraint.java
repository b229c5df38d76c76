package com.valtarex.protocols.snmp;

/**
 * Constrains the length of an octet string to lower..upper.
 */
public class ByteArrayLengthMibConstraint extends MibConstraint {
	public ByteArrayLengthMibConstraint(int lower, int upper) {
		super(lower, upper);
	}

	public String getKind() {
		return "size";
	}
}
