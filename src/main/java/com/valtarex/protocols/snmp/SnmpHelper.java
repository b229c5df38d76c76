/*
 * Builds an SnmpRequest from the peer's address, timeout and retry count with the PDU tag for get,
 * get-next or set. It hands the request to the ThreadSnmpService singleton, then copies its error
 * status, error index and bindings into a new SnmpResponse. Set uses the peer's write community,
 * while get and get-next use its read community.
 */
package com.valtarex.protocols.snmp;

/**
 * Sends get, get-next and set requests to the agent of an SnmpPeer through
 * the ThreadSnmpService, and waits for their replies.
 */
public class SnmpHelper {
	public static final int GET_REQUEST = 0xA0;
	public static final int GETNEXT_REQUEST = 0xA1;
	public static final int SET_REQUEST = 0xA3;

	private SnmpHelper() {
	}

	public static SnmpResponse get(VarBindList varbinds, SnmpPeer peer) {
		return send(varbinds, peer, peer.getCommunity(), GET_REQUEST);
	}

	public static SnmpResponse getNext(VarBindList varbinds, SnmpPeer peer) {
		return send(varbinds, peer, peer.getCommunity(), GETNEXT_REQUEST);
	}

	public static SnmpResponse set(VarBindList varbinds, SnmpPeer peer) {
		return send(varbinds, peer, peer.getWriteCommunity(), SET_REQUEST);
	}

	private static SnmpResponse send(VarBindList varbinds, SnmpPeer peer, String community, int type) {
		SnmpRequest request = new SnmpRequest(varbinds, peer.getAddress(), community, type,
				peer.getTimeout(), peer.getRetryCount());
		// The error status, error index and bindings are read from the request as soon as this
		// call returns.
		ThreadSnmpService.getInstance().request(request);
		return new SnmpResponse(request.getErrorStatus(), request.getErrorIndex(), request.getVarBindList());
	}
}
