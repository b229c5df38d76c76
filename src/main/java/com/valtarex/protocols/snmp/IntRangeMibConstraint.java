package com.valtarex.protocols.snmp;

/**
 * Constrains a range of integer values to lower..upper.
 */
public class IntRangeMibConstraint extends MibConstraint {
	public IntRangeMibConstraint(int lower, int upper) {
		super(lower, upper);
	}

	public String getKind() {
		return "value";
	}
}
