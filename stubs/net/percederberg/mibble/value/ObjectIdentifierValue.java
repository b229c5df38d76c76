/*
 * Stand-in for the mibble library class of the same name (no registry serves mibble):
 * an object identifier value: one arc and its parent, over a jsmiparser node.
 */
package net.percederberg.mibble.value;

import org.jsmiparser.smi.SmiOidNode;

import net.percederberg.mibble.MibValue;

public class ObjectIdentifierValue extends MibValue {
    private final SmiOidNode node;

    public ObjectIdentifierValue(SmiOidNode node) {
        this.node = node;
    }

    /**
     * @return the parent value, or null below the root
     */
    public ObjectIdentifierValue getParent() {
        SmiOidNode parent = node.getParent();
        return parent == null || parent.getParent() == null ? null : new ObjectIdentifierValue(parent);
    }

    public int getValue() {
        return node.getValue();
    }

    public String toString() {
        return node.getOidStr();
    }
}
