/*
 * Stand-in for the mibble library class of the same name (no registry serves mibble):
 * the STATUS of an object type.
 */
package net.percederberg.mibble.snmp;

import org.jsmiparser.smi.StatusAll;

public final class SnmpStatus {
    public static final SnmpStatus MANDATORY = new SnmpStatus();
    public static final SnmpStatus OPTIONAL = new SnmpStatus();
    public static final SnmpStatus CURRENT = new SnmpStatus();
    public static final SnmpStatus DEPRECATED = new SnmpStatus();
    public static final SnmpStatus OBSOLETE = new SnmpStatus();

    private SnmpStatus() {
    }

    static SnmpStatus of(StatusAll status) {
        switch (status) {
        case MANDATORY:
            return MANDATORY;
        case OPTIONAL:
            return OPTIONAL;
        case DEPRECATED:
            return DEPRECATED;
        case OBSOLETE:
            return OBSOLETE;
        default:
            return CURRENT;
        }
    }
}
