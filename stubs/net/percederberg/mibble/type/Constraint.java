/*
 * Stand-in for the mibble library class of the same name (no registry serves mibble):
 * a constraint of a type.
 */
package net.percederberg.mibble.type;

public interface Constraint {
}
