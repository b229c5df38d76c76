/*
 * Stand-in for the mibble library class of the same name (no registry serves mibble):
 * a range of allowed values.
 */
package net.percederberg.mibble.type;

import net.percederberg.mibble.MibValue;

public class ValueRangeConstraint implements Constraint {
    private final MibValue lower;
    private final MibValue upper;

    public ValueRangeConstraint(MibValue lower, MibValue upper) {
        this.lower = lower;
        this.upper = upper;
    }

    public MibValue getLowerBound() {
        return lower;
    }

    public MibValue getUpperBound() {
        return upper;
    }
}
