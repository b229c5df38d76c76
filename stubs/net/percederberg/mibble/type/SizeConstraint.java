/*
 * Stand-in for the mibble library class of the same name (no registry serves mibble):
 * a SIZE constraint: its allowed sizes.
 */
package net.percederberg.mibble.type;

import java.util.List;

public class SizeConstraint implements Constraint {
    private final List<Constraint> values;

    public SizeConstraint(List<Constraint> values) {
        this.values = values;
    }

    public List<Constraint> getValues() {
        return values;
    }
}
