package com.valtarex.protocols.snmp;

/**
 * Constrains an integer to one value.
 */
public class IntMibConstraint extends MibConstraint {
	public IntMibConstraint(int value) {
		super(value, value);
	}

	public String getKind() {
		return "value";
	}
}
