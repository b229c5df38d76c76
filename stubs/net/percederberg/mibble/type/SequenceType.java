/*
 * Stand-in for the mibble library class of the same name (no registry serves mibble):
 * a SEQUENCE type (a table entry).
 */
package net.percederberg.mibble.type;

import org.jsmiparser.smi.SmiType;

import net.percederberg.mibble.MibType;

public class SequenceType extends MibType {
    public SequenceType(SmiType type) {
        super(type);
    }
}
