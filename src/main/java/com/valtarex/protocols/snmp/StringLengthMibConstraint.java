package com.valtarex.protocols.snmp;

/**
 * Constrains the length of a text to lower..upper.
 */
public class StringLengthMibConstraint extends MibConstraint {
	public StringLengthMibConstraint(int lower, int upper) {
		super(lower, upper);
	}

	public String getKind() {
		return "size";
	}
}
