/*
 * Stand-in for the mibble library class of the same name (no registry serves mibble):
 * a value of a MIB; its text is its toString().
 */
package net.percederberg.mibble;

public abstract class MibValue {
}
