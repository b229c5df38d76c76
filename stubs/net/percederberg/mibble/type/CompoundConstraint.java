/*
 * Stand-in for the mibble library class of the same name (no registry serves mibble):
 * several constraints that hold together.
 */
package net.percederberg.mibble.type;

import java.util.List;

public class CompoundConstraint implements Constraint {
    private final List<Constraint> constraints;

    public CompoundConstraint(List<Constraint> constraints) {
        this.constraints = constraints;
    }

    public List<Constraint> getConstraintList() {
        return constraints;
    }
}
