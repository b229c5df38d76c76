/*
 * Stand-in for the mibble library class of the same name (no registry serves mibble):
 * a number value.
 */
package net.percederberg.mibble.value;

import java.math.BigInteger;

import net.percederberg.mibble.MibValue;

public class NumberValue extends MibValue {
    private final BigInteger value;

    public NumberValue(BigInteger value) {
        this.value = value;
    }

    public String toString() {
        return value.toString();
    }
}
