/*
 * Stand-in for the mibble library class of the same name (no registry serves mibble):
 * a value symbol: an object identifier of a MIB, or a named number.
 */
package net.percederberg.mibble;

import java.math.BigInteger;

import org.jsmiparser.smi.SmiObjectType;
import org.jsmiparser.smi.SmiOidValue;

import net.percederberg.mibble.snmp.SnmpObjectType;
import net.percederberg.mibble.value.NumberValue;
import net.percederberg.mibble.value.ObjectIdentifierValue;

public class MibValueSymbol extends MibSymbol {
    private final Mib mib;
    private final MibValue value;
    private final MibType type;

    MibValueSymbol(Mib mib, SmiOidValue oidValue) {
        super(oidValue.getId());
        this.mib = mib;
        this.value = new ObjectIdentifierValue(oidValue.getNode());
        this.type = oidValue instanceof SmiObjectType ? new SnmpObjectType((SmiObjectType) oidValue) : new MibType();
    }

    public MibValueSymbol(String name, BigInteger number) {
        super(name);
        this.mib = null;
        this.value = new NumberValue(number);
        this.type = null;
    }

    public Mib getMib() {
        return mib;
    }

    public MibValue getValue() {
        return value;
    }

    public MibType getType() {
        return type;
    }
}
