/*
 * Holds variable bindings in insertion order. Lookups and removals by index throw
 * ExceptionInvalidIndex for any index outside 0 to size minus one, and a removal shifts every
 * later binding down one place.
 */
package com.valtarex.protocols.snmp;

import java.util.Enumeration;
import java.util.Vector;

/**
 * An ordered list of variable bindings.
 */
public class VarBindList {
	private Vector<VarBind> list = new Vector<VarBind>();

	public void addVarBind(VarBind varbind) {
		list.add(varbind);
	}

	public VarBind varbindAt(int index) throws ExceptionInvalidIndex {
		if (index < 0 || index >= list.size()) {
			throw new ExceptionInvalidIndex();
		}
		return list.get(index);
	}

	public void removeVarBindAt(int index) throws ExceptionInvalidIndex {
		if (index < 0 || index >= list.size()) {
			throw new ExceptionInvalidIndex();
		}
		list.remove(index);
	}

	public int size() {
		return list.size();
	}

	public Enumeration varbinds() {
		return list.elements();
	}
}
