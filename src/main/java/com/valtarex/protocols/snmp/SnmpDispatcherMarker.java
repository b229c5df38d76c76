package com.valtarex.protocols.snmp;

/**
 * Marks the package-level constructor of SnmpRequestDispatcher.
 */
final class SnmpDispatcherMarker {
	private SnmpDispatcherMarker() {
	}
}
