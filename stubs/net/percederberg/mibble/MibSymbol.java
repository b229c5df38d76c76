/*
 * Stand-in for the mibble library class of the same name (no registry serves mibble):
 * a named symbol of a MIB.
 */
package net.percederberg.mibble;

public abstract class MibSymbol {
    private final String name;

    protected MibSymbol(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
