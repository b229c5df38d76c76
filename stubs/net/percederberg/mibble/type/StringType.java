/*
 * Stand-in for the mibble library class of the same name (no registry serves mibble):
 * an OCTET STRING type.
 */
package net.percederberg.mibble.type;

import org.jsmiparser.smi.SmiType;

import net.percederberg.mibble.MibType;

public class StringType extends MibType {
    public StringType(SmiType type) {
        super(type);
    }

    public Constraint getConstraint() {
        return constraint();
    }
}
