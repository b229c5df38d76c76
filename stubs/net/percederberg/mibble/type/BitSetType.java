/*
 * Stand-in for the mibble library class of the same name (no registry serves mibble):
 * a BITS type.
 */
package net.percederberg.mibble.type;

import org.jsmiparser.smi.SmiType;

import net.percederberg.mibble.MibValueSymbol;
import net.percederberg.mibble.MibType;

public class BitSetType extends MibType {
    public BitSetType(SmiType type) {
        super(type);
    }

    public MibValueSymbol[] getAllSymbols() {
        return namedNumbers();
    }

    public Constraint getConstraint() {
        return constraint();
    }
}
