package com.valtarex.protocols.snmp;

import com.valtarex.lib.exceptions.ExceptionInvalidArgument;
import com.valtarex.lib.exceptions.ExceptionNoValue;

/**
 * A variable binding: an object identifier and its value.
 */
public class VarBind {
	private AsnObjectIdentifier oid;
	private AsnObject value;
	private String name;

	public VarBind(AsnObjectIdentifier oid, AsnObject value) {
		this.oid = oid;
		this.value = value;
	}

	public AsnObjectIdentifier getOidName() throws ExceptionNoValue {
		if (oid == null) {
			throw new ExceptionNoValue();
		}
		return oid;
	}

	public AsnObject getAsnObject() {
		return value;
	}

	/**
	 * @return the MIB name given to this binding, else its object identifier
	 */
	public String getName() {
		if (name != null) {
			return name;
		}
		return oid == null ? "" : oid.getStringValue();
	}

	/**
	 * Names the binding; the object identifier becomes the one of the name.
	 */
	public void setName(String name) throws ExceptionUnknownMibName, ExceptionInvalidArgument {
		if (name == null || name.trim().length() == 0) {
			throw new ExceptionInvalidArgument();
		}
		oid = MibObjectName.getOid(new MibObjectName(MibNode.getRoot(), name, null));
		this.name = name;
	}

	/**
	 * @return the ASN.1 tag of the value
	 */
	public int getSyntax() {
		return value.getTag();
	}

	public String getStringValue() {
		return value.getStringValue();
	}
}
