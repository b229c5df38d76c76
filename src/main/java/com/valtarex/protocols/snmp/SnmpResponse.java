package com.valtarex.protocols.snmp;

/**
 * The outcome of an SNMP request: error status, error index and the
 * variable bindings of the reply.
 */
public class SnmpResponse {
	private int errorStatus;
	private int errorIndex;
	private VarBindList varBindList;

	public SnmpResponse(int errorStatus, int errorIndex, VarBindList varBindList) {
		this.errorStatus = errorStatus;
		this.errorIndex = errorIndex;
		this.varBindList = varBindList;
	}

	public boolean hasError() {
		return errorStatus != SnmpErrorStatus.NOERROR;
	}

	public int getErrorStatus() {
		return errorStatus;
	}

	public int getErrorIndex() {
		return errorIndex;
	}

	public VarBindList getVarBindList() {
		return varBindList;
	}
}
