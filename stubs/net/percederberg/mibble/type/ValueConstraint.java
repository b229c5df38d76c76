/*
 * Stand-in for the mibble library class of the same name (no registry serves mibble):
 * a single allowed value.
 */
package net.percederberg.mibble.type;

import net.percederberg.mibble.MibValue;

public class ValueConstraint implements Constraint {
    private final MibValue value;

    public ValueConstraint(MibValue value) {
        this.value = value;
    }

    public MibValue getValue() {
        return value;
    }
}
