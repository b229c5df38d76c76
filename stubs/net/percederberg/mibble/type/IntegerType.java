/*
 * Stand-in for the mibble library class of the same name (no registry serves mibble):
 * an INTEGER type or one of its application types.
 */
package net.percederberg.mibble.type;

import org.jsmiparser.smi.SmiType;

import net.percederberg.mibble.MibValueSymbol;
import net.percederberg.mibble.MibType;

public class IntegerType extends MibType {
    public IntegerType(SmiType type) {
        super(type);
    }

    public MibValueSymbol[] getAllSymbols() {
        return namedNumbers();
    }

    public Constraint getConstraint() {
        return constraint();
    }
}
