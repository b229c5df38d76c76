/*
 * Stand-in for the mibble library class of the same name (no registry serves mibble):
 * the MAX-ACCESS of an object type.
 */
package net.percederberg.mibble.snmp;

import org.jsmiparser.smi.AccessAll;

public final class SnmpAccess {
    public static final SnmpAccess READ_ONLY = new SnmpAccess();
    public static final SnmpAccess READ_WRITE = new SnmpAccess();
    public static final SnmpAccess READ_CREATE = new SnmpAccess();
    public static final SnmpAccess WRITE_ONLY = new SnmpAccess();
    private static final SnmpAccess OTHER = new SnmpAccess();

    private SnmpAccess() {
    }

    static SnmpAccess of(AccessAll access) {
        switch (access) {
        case READ_ONLY:
            return READ_ONLY;
        case READ_WRITE:
            return READ_WRITE;
        case READ_CREATE:
            return READ_CREATE;
        case WRITE_ONLY:
            return WRITE_ONLY;
        default:
            return OTHER;
        }
    }
}
