package com.valtarex.protocols.snmp;

import java.util.HashMap;

/**
 * The values read by a MIB access, by MIB object name.
 */
public class MibMap extends HashMap {
}
