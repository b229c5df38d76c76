package com.valtarex.protocols.snmp;

/**
 * Thrown when a MIB object name names no known MIB node.
 */
public class ExceptionUnknownMibName extends Exception {
	public ExceptionUnknownMibName(String name) {
		super(name);
	}
}
