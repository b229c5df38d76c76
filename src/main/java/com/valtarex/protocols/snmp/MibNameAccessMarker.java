package com.valtarex.protocols.snmp;

/**
 * Marks the package-level constructors of MibObjectName.
 */
final class MibNameAccessMarker {
	private MibNameAccessMarker() {
	}
}
