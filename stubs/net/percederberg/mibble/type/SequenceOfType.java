/*
 * Stand-in for the mibble library class of the same name (no registry serves mibble):
 * a SEQUENCE OF type (a table).
 */
package net.percederberg.mibble.type;

import org.jsmiparser.smi.SmiType;

import net.percederberg.mibble.MibType;

public class SequenceOfType extends MibType {
    public SequenceOfType(SmiType type) {
        super(type);
    }

    public Constraint getConstraint() {
        return constraint();
    }
}
