package com.valtarex.protocols.snmp;

/**
 * A GetResponse PDU received from an agent, with the id of the request it answers.
 */
public class GetResponse extends SnmpResponse {
	private int requestId;

	public GetResponse(VarBindList varBindList, int requestId, int errorStatus, int errorIndex) {
		super(errorStatus, errorIndex, varBindList);
		this.requestId = requestId;
	}

	public int getRequestId() {
		return requestId;
	}
}
