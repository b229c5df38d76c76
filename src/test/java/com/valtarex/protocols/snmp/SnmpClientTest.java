/*
 * Tests the client layer without a MIB: requests through ThreadSnmpService, SnmpMibAccess with
 * numeric OIDs, and SnmpHelper, all against the shared agent. oid() turns a dotted string into
 * arcs, peer() gives a target for the local agent with a one-second timeout and one retry, and
 * request() sends one variable binding with community public through the service. The error test
 * reaches the timeout, no-such-name, read-only and too-big paths; the too-big path depends on the
 * agent's 4000-byte message limit.
 */
package com.valtarex.protocols.snmp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.net.InetAddress;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

import com.valtarex.lib.net.IpAddress;

/**
 * The SNMP v1 client against a real agent on 127.0.0.1:161.
 */
public class SnmpClientTest {
	static final String BASE = TestAgent.BASE;

	@BeforeClass
	public static void startAgent() throws Exception {
		TestAgent.start();
		// request() goes through the service's shared instance, so the service is started once
		// here.
		ThreadSnmpService.startup();
	}

	/**
	 * Each part must be a decimal integer, so "1.3.6" gives {1, 3, 6}; split drops trailing empty
	 * parts, but an empty part at the start or between two dots makes parseInt throw.
	 */
	static AsnObjectIdentifier oid(String dotted) {
		String[] parts = dotted.split("\\.");
		int[] arcs = new int[parts.length];
		for (int i = 0; i < parts.length; i++) {
			arcs[i] = Integer.parseInt(parts[i]);
		}
		return new AsnObjectIdentifier(arcs);
	}

	static SnmpPeer peer() throws Exception {
		SnmpPeer peer = new SnmpPeer(InetAddress.getByName("127.0.0.1"));
		peer.setTimeout(1000);
		peer.setRetryCount(1);
		return peer;
	}

	private static SnmpRequest request(int type, String oid, AsnObject value) throws Exception {
		VarBindList vbl = new VarBindList();
		vbl.addVarBind(new VarBind(oid(oid), value));
		// request() must return true, and the status and bindings are then read from the same
		// request object.
		SnmpRequest request = new SnmpRequest(vbl, InetAddress.getByName("127.0.0.1"), "public", type, 1000, 1);
		assertTrue(ThreadSnmpService.getInstance().request(request));
		return request;
	}

	@Test
	public void getGetNextAndSetThroughTheService() throws Exception {
		SnmpRequest get = request(SnmpHelper.GET_REQUEST, BASE + ".1.1.0", new AsnNull());
		assertEquals(SnmpErrorStatus.NOERROR, get.getErrorStatus());
		assertEquals("valtarex", get.getVarBindList().varbindAt(0).getStringValue());

		// GETNEXT on the name object gives the next instance in the agent, the integer at .1.2.0
		// holding 42.
		SnmpRequest next = request(SnmpHelper.GETNEXT_REQUEST, BASE + ".1.1.0", new AsnNull());
		VarBind vb = next.getVarBindList().varbindAt(0);
		assertEquals(BASE + ".1.2.0", vb.getOidName().getStringValue());
		assertEquals(42, ((AsnInteger32) vb.getAsnObject()).getIntegerValue());

		// Set to -7 and read back as text, then restored to 42 for the later tests.
		SnmpRequest set = request(SnmpHelper.SET_REQUEST, BASE + ".1.2.0", new AsnInteger32(-7));
		assertEquals(SnmpErrorStatus.NOERROR, set.getErrorStatus());
		assertEquals("-7", request(SnmpHelper.GET_REQUEST, BASE + ".1.2.0", new AsnNull())
				.getVarBindList().varbindAt(0).getStringValue());
		request(SnmpHelper.SET_REQUEST, BASE + ".1.2.0", new AsnInteger32(42));
	}

	@Test
	public void mibAccessGetsSetsAndWalksByNumericNames() throws Exception {
		SnmpMibAccess access = new SnmpMibAccess(peer());
		// without a MIB an octet string comes back as its bytes
		assertEquals("valtarex", new String((byte[]) access.get(BASE + ".1.1.0")));
		// An IpAddress value comes back converted even without a MIB.
		assertEquals(new IpAddress("192.0.2.7"), access.get(BASE + ".1.3.0"));

		access.set(BASE + ".1.1.0", "changed");
		assertEquals("changed", new String((byte[]) access.get(BASE + ".1.1.0")));
		Map values = new HashMap();
		values.put(BASE + ".1.1.0", "valtarex");
		values.put(BASE + ".1.2.0", Integer.valueOf(43));
		// One call sends both values; 43 is checked and then set back to 42.
		access.set(values);
		assertEquals(Integer.valueOf(43), access.get(BASE + ".1.2.0"));
		access.set(BASE + ".1.2.0", Integer.valueOf(42));

		// a name ending with "." is walked
		MibMap table = access.get(new HashSet(Arrays.asList(BASE + ".2.1.2.", BASE + ".2.1.3.")));
		// Two columns by two rows give 4 entries, each keyed by the walked OID with its row index
		// in brackets, as in .2.1.3[2] holding 20.
		assertEquals(4, table.size());
		assertEquals("first", new String((byte[]) table.get(BASE + ".2.1.2[1]")));
		assertEquals("second", new String((byte[]) table.get(BASE + ".2.1.2[2]")));
		assertEquals(Integer.valueOf(20), table.get(BASE + ".2.1.3[2]"));
	}

	@Test
	public void errorPathsTimeoutNoSuchNameAndTooBig() throws Exception {
		SnmpPeer nobody = new SnmpPeer(InetAddress.getByName("127.0.0.2"));
		nobody.setTimeout(200);
		nobody.setRetryCount(1);
		VarBindList vbl = new VarBindList();
		vbl.addVarBind(new VarBind(oid(BASE + ".1.1.0"), new AsnNull()));
		SnmpResponse timeout = SnmpHelper.get(vbl, nobody);
		assertEquals(SnmpErrorStatus.TIMEOUT, timeout.getErrorStatus());
		assertTrue(timeout.hasError());

		SnmpMibAccess access = new SnmpMibAccess(peer());
		try {
			// SnmpMibAccess throws on an error reply; the index is 1 because the missing OID is
			// the first and only binding.
			access.get(BASE + ".1.99.0");
			fail();
		} catch (SnmpOperationException e) {
			assertEquals(SnmpErrorStatus.NOSUCHNAME, e.getSnmpResponse().getErrorStatus());
			assertEquals(1, e.getSnmpResponse().getErrorIndex());
		}
		try {
			// The agent registers the address object read-only, so the set is answered with an
			// error.
			access.set(BASE + ".1.3.0", new IpAddress("192.0.2.8"));
			fail();
		} catch (SnmpOperationException e) {
			assertTrue(e.getSnmpResponse().hasError());
		}

		// together the two replies are too big for the agent: the access asks for each alone
		VarBindList both = new VarBindList();
		both.addVarBind(new VarBind(oid(BASE + ".9.1.0"), new AsnNull()));
		both.addVarBind(new VarBind(oid(BASE + ".9.2.0"), new AsnNull()));
		// The helper itself returns the TOOBIG status unchanged; only the access splits the
		// request.
		assertEquals(SnmpErrorStatus.TOOBIG, SnmpHelper.get(both, peer()).getErrorStatus());
		MibMap big = access.get(new HashSet(Arrays.asList(BASE + ".9.1.0", BASE + ".9.2.0")));
		// Each 2500-byte value fits in a reply on its own.
		assertEquals(2500, ((byte[]) big.get(BASE + ".9.2.0")).length);
		assertFalse(big.containsValue(null));
		// and so does a walk of the two
		MibMap walked = access.get(new HashSet(Arrays.asList(BASE + ".9.1.", BASE + ".9.2.")));
		assertEquals(2, walked.size());
		assertFalse(walked.containsValue(null));
	}
}
