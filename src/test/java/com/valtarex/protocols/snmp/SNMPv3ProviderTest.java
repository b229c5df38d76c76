/*
 * Drives SNMPv3Provider against the shared test agent, first with community targets and then with
 * USM users at each security level, all reading and writing the one string object NAME. get()
 * sends a request and turns a missing response or a REPORT PDU into null, which is how refused USM
 * requests show. The provider is disconnected after each test, and each write is set back to the
 * agent's starting value.
 */
package com.valtarex.protocols.snmp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.snmp4j.PDU;
import org.snmp4j.event.ResponseEvent;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.VariableBinding;

/**
 * SNMPv3Provider with community and USM targets against the test agent.
 */
public class SNMPv3ProviderTest {
	/**
	 * The agent's string object, which starts as "valtarex".
	 */
	static final String NAME = TestAgent.BASE + ".1.1.0";

	private final SNMPv3Provider provider = new SNMPv3Provider();

	@BeforeClass
	public static void startAgent() throws Exception {
		TestAgent.start();
	}

	@After
	public void disconnect() {
		provider.disconnect();
	}

	private static ArrayList<String> oids() {
		return new ArrayList<String>(Arrays.asList(NAME));
	}

	/**
	 * The same name serves as user and security name; a one-second timeout with no retries makes a
	 * refused request fail fast.
	 */
	private static SNMPv3SecureTargetAddress user(String name, String level, String auth, String authPassword,
			String priv, String privPassword) {
		SNMPv3SecureTargetAddress address = new SNMPv3SecureTargetAddress("127.0.0.1", oids());
		address.setUserName(name);
		address.setSecurityName(name);
		address.setSecurityLevel(level);
		address.setAuthType(auth);
		address.setAuthPassword(authPassword);
		address.setPrivDES(priv);
		address.setPrivPassword(privPassword);
		address.setTimeoutMs(1000);
		address.setRetries(0);
		return address;
	}

	/**
	 * With no variable bindings given, the request is built from the OIDs the address carries,
	 * here only NAME; a timeout gives a null response, and a REPORT comes back instead of a value,
	 * so both count as no value.
	 */
	private String get(SNMPv3TargetAddress address) throws Exception {
		ResponseEvent event = provider.sentEvent(address, null);
		PDU response = event.getResponse();
		if (response == null || response.getType() == PDU.REPORT) {
			return null;
		}
		return response.get(0).getVariable().toString();
	}

	@Test
	public void communityTargetsGetAndSet() throws Exception {
		SNMPv3TargetAddress v2c = new SNMPv3TargetAddress("udp", "127.0.0.1", "161", "2c", oids(), "public");
		assertEquals("valtarex", get(v2c));
		// toString names protocol, ip and port only, not the version or the community.
		assertEquals("protocol=udp, ip=127.0.0.1, port=161", v2c.toString());

		SNMPv3TargetAddress set = new SNMPv3TargetAddress("127.0.0.1", oids());
		set.setPduType(PDU.SET);
		provider.sentEvent(set, Arrays.asList(new VariableBinding(new OID(NAME), new OctetString("set by v2c"))));
		assertEquals("set by v2c", get(new SNMPv3TargetAddress("udp", "127.0.0.1", "1", oids())));
		set.setPduType(PDU.SET);
		provider.sentEvent(set, Arrays.asList(new VariableBinding(new OID(NAME), new OctetString("valtarex"))));
	}

	@Test
	public void usmTargetsAtEachSecurityLevel() throws Exception {
		// the agent knows no user yet: no value; the provider registers the protocols
		assertEquals(null, get(user("md5", "authNoPriv", "MD5", "md5password", null, null)));
		// The users are added only after the provider's first request, so their keys are made with
		// the protocols that request registered.
		TestAgent.start().addV3Users();

		assertEquals("valtarex", get(user("plain", "noAuthNoPriv", null, null, null, null)));
		assertEquals("valtarex", get(user("md5", "authNoPriv", "MD5", "md5password", null, null)));
		assertEquals("valtarex", get(user("sha", "authNoPriv", "SHA", "shapassword", null, null)));
		assertEquals("valtarex", get(user("md5des", "authPriv", "MD5", "md5password", "DES", "despassword")));
		assertEquals("valtarex", get(user("shaaes", "authPriv", "SHA", "shapassword", "AES128", "aespassword")));
		// A known user with a wrong password fails authentication and gets no value.
		assertEquals(null, get(user("sha", "authNoPriv", "SHA", "wrongpassword", null, null)));

		SNMPv3SecureTargetAddress set = user("shaaes", "authPriv", "SHA", "shapassword", "AES128", "aespassword");
		set.setPduType(PDU.SET);
		provider.sentEvent(set, Arrays.asList(new VariableBinding(new OID(NAME), new OctetString("set by v3"))));
		// One user's write is read back by another, since addViews gives every USM user the same
		// full view.
		assertEquals("set by v3", get(user("md5des", "authPriv", "MD5", "md5password", "DES", "despassword")));
		provider.sentEvent(set, Arrays.asList(new VariableBinding(new OID(NAME), new OctetString("valtarex"))));
	}

	/**
	 * An unknown security level name is refused as soon as it is set, before any request is sent.
	 */
	@Test(expected = UnsupportedOperationException.class)
	public void unknownNamesAreRefused() throws Exception {
		user("md5", "secret", "MD5", "md5password", null, null);
	}
}
