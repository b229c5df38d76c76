/*
 * Stand-in for the mibble library class of the same name (no registry serves mibble):
 * the OBJECT-TYPE of a symbol, over the jsmiparser object type.
 */
package net.percederberg.mibble.snmp;

import java.util.ArrayList;
import java.util.List;

import org.jsmiparser.smi.SmiIndex;
import org.jsmiparser.smi.SmiObjectType;
import org.jsmiparser.smi.SmiRow;

import net.percederberg.mibble.MibType;
import net.percederberg.mibble.value.ObjectIdentifierValue;

public class SnmpObjectType extends MibType {
    private final SmiObjectType objectType;

    public SnmpObjectType(SmiObjectType objectType) {
        this.objectType = objectType;
    }

    public SnmpAccess getAccess() {
        return objectType.getAccessAll() == null ? null : SnmpAccess.of(objectType.getAccessAll());
    }

    public SnmpStatus getStatus() {
        return objectType.getStatus() == null ? null : SnmpStatus.of(objectType.getStatus());
    }

    public String getDescription() {
        return objectType.getDescription();
    }

    /**
     * @return the object identifiers of the index columns of a table entry
     */
    public List<Object> getIndex() {
        List<Object> index = new ArrayList<Object>();
        if (objectType instanceof SmiRow) {
            // an entry that AUGMENTS another has the other's index
            SmiRow row = (SmiRow) objectType;
            while (row.getIndexes() == null && row.getAugments() != null) {
                row = row.getAugments();
            }
            if (row.getIndexes() != null) {
                for (SmiIndex i : row.getIndexes()) {
                    index.add(new ObjectIdentifierValue(i.getColumn().getNode()));
                }
            }
        }
        return index;
    }

    public MibType getSyntax() {
        return MibType.of(objectType.getType());
    }
}
