/*
 * Stand-in for the mibble library class of the same name (no registry serves mibble):
 * a named type of a MIB.
 */
package net.percederberg.mibble;

public class MibTypeSymbol extends MibSymbol {
    public MibTypeSymbol(String name) {
        super(name);
    }
}
