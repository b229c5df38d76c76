package com.valtarex.protocols.snmp;

/**
 * A constraint of a MIB node's syntax: a size or a value, single or a range.
 */
public abstract class MibConstraint {
	private final long lower;
	private final long upper;

	protected MibConstraint(long lower, long upper) {
		this.lower = lower;
		this.upper = upper;
	}

	public long getLower() {
		return lower;
	}

	public long getUpper() {
		return upper;
	}

	/**
	 * @return "size" or "value"
	 */
	public abstract String getKind();

	public String toString() {
		return getKind() + "(" + (lower == upper ? "" + lower : lower + ".." + upper) + ")";
	}
}
