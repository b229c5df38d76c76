/*
 * Stand-in for the mibble library class of the same name (no registry serves mibble):
 * a REAL type (SMI has none).
 */
package net.percederberg.mibble.type;

import net.percederberg.mibble.MibType;

public class RealType extends MibType {
}
