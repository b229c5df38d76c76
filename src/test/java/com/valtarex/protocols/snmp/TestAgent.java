/*
 * Runs one snmp4j agent per JVM for all the test classes: start() builds it in a fresh temporary
 * folder and starts it once, and later calls return the same instance. During that start BaseAgent
 * calls the protected hooks, which register the test objects, the public community, the views and
 * a UDP transport with a size limit. No USM users exist until a test calls addV3Users. The message
 * dispatcher is built with a USM of the agent's own.
 */
package com.valtarex.protocols.snmp;

import java.io.File;
import java.io.IOException;

import org.snmp4j.TransportMapping;
import org.snmp4j.agent.BaseAgent;
import org.snmp4j.agent.CommandProcessor;
import org.snmp4j.agent.mo.DefaultMOMutableTableModel;
import org.snmp4j.agent.mo.DefaultMOTable;
import org.snmp4j.agent.mo.DefaultMOTableRow;
import org.snmp4j.agent.mo.MOAccessImpl;
import org.snmp4j.agent.mo.MOColumn;
import org.snmp4j.agent.mo.MOTableIndex;
import org.snmp4j.agent.mo.MOTableSubIndex;
import org.snmp4j.agent.mo.MOScalar;
import org.snmp4j.agent.mo.snmp.RowStatus;
import org.snmp4j.agent.mo.snmp.SnmpCommunityMIB;
import org.snmp4j.agent.mo.snmp.SnmpNotificationMIB;
import org.snmp4j.agent.mo.snmp.SnmpTargetMIB;
import org.snmp4j.agent.mo.snmp.StorageType;
import org.snmp4j.agent.mo.snmp.VacmMIB;
import org.snmp4j.agent.security.MutableVACM;
import org.snmp4j.MessageDispatcherImpl;
import org.snmp4j.mp.MPv1;
import org.snmp4j.mp.MPv2c;
import org.snmp4j.mp.MPv3;
import org.snmp4j.security.AuthMD5;
import org.snmp4j.security.AuthSHA;
import org.snmp4j.security.PrivAES128;
import org.snmp4j.security.PrivDES;
import org.snmp4j.security.SecurityLevel;
import org.snmp4j.security.SecurityModel;
import org.snmp4j.security.SecurityProtocols;
import org.snmp4j.security.USM;
import org.snmp4j.security.UsmUser;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.IpAddress;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.SMIConstants;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.Variable;
import org.snmp4j.transport.DefaultUdpTransportMapping;

/**
 * An snmp4j agent on 127.0.0.1:161 for the tests, with community "public"
 * (read and write), the SNMPv3 users of addV3Users and the objects of the
 * test MIB under 1.3.6.1.4.1.99999.
 * Its UDP messages are at most 4000 bytes, so that two of the 2500-byte
 * objects under .9 make a reply too big.
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public class TestAgent extends BaseAgent {
	// Root OID of the test objects; the other test classes build their OIDs from it.
	public static final String BASE = "1.3.6.1.4.1.99999";

	// Shared by every test class in the JVM; it is set only inside the synchronized start().
	private static TestAgent instance;

	// BaseAgent keeps its boot counter and its configuration in these two files; each agent gets a
	// newly made local engine ID.
	private TestAgent(File dir) {
		super(new File(dir, "boot"), new File(dir, "config"),
				new CommandProcessor(new OctetString(MPv3.createLocalEngineID())));
	}

	/**
	 * Starts the agent once for all tests of the run.
	 */
	public static synchronized TestAgent start() throws IOException {
		// createTempFile reserves a unique name; deleting that file and making a folder of the
		// same name gives an empty directory, so no stored boot or configuration files are read.
		if (instance == null) {
			File dir = File.createTempFile("agent", "");
			dir.delete();
			dir.mkdirs();
			instance = new TestAgent(dir);
			// init, finishInit and then run is BaseAgent's start sequence; run begins serving on
			// the transport.
			instance.init();
			instance.finishInit();
			instance.run();
		}
		return instance;
	}

	// Registers one scalar under its full instance OID, with .0, in the default context, passed as
	// null.
	private void scalar(String oid, Variable value, boolean writable) throws Exception {
		server.register(new MOScalar<Variable>(new OID(oid),
				writable ? MOAccessImpl.ACCESS_READ_WRITE : MOAccessImpl.ACCESS_READ_ONLY, value), null);
	}

	protected void registerManagedObjects() {
		try {
			scalar(BASE + ".1.1.0", new OctetString("valtarex"), true);
			scalar(BASE + ".1.2.0", new Integer32(42), true);
			scalar(BASE + ".1.3.0", new IpAddress("192.0.2.7"), false);
			scalar(BASE + ".1.4.0", new Integer32(1), true);
			// The entry is at BASE.2.1 with columns 2 and 3 and one integer index, so an instance
			// is BASE.2.1.<column>.<row>: BASE.2.1.3.2 holds 20.
			MOColumn[] columns = { new MOColumn(2, SMIConstants.SYNTAX_OCTET_STRING, MOAccessImpl.ACCESS_READ_ONLY),
					new MOColumn(3, SMIConstants.SYNTAX_INTEGER, MOAccessImpl.ACCESS_READ_ONLY) };
			DefaultMOTable table = new DefaultMOTable(new OID(BASE + ".2.1"), new MOTableIndex(
					new MOTableSubIndex[] { new MOTableSubIndex(SMIConstants.SYNTAX_INTEGER) }), columns,
					new DefaultMOMutableTableModel());
			DefaultMOMutableTableModel model = (DefaultMOMutableTableModel) table.getModel();
			model.addRow(new DefaultMOTableRow(new OID("1"), new Variable[] { new OctetString("first"), new Integer32(10) }));
			model.addRow(new DefaultMOTableRow(new OID("2"), new Variable[] { new OctetString("second"), new Integer32(20) }));
			server.register(table, null);
			// With the 4000-byte limit set in initTransportMappings, one 2500-byte value fits in a
			// reply but two do not.
			char[] big = new char[2500];
			java.util.Arrays.fill(big, 'x');
			scalar(BASE + ".9.1.0", new OctetString(new String(big)), false);
			scalar(BASE + ".9.2.0", new OctetString(new String(big)), false);
		} catch (Exception e) {
			// The hook declares no checked exceptions, so a failure is rethrown unchecked.
			throw new IllegalStateException(e);
		}
	}

	protected void unregisterManagedObjects() {
	}

	// Left empty so that no user exists at start and a first USM request is refused; the users
	// come only from addV3Users.
	protected void addUsmUser(USM usm) {
	}

	// Must match the names addV3Users creates, since addViews puts each of them in the v3 group.
	private static final String[] V3_USERS = { "plain", "md5", "sha", "md5des", "shaaes" };

	/**
	 * Adds the SNMPv3 users; their keys are made with the protocols registered at that time.
	 */
	public void addV3Users() {
		// This user has no protocols, so it can serve noAuthNoPriv requests only.
		usm.addUser(new UsmUser(new OctetString("plain"), null, null, null, null));
		usm.addUser(new UsmUser(new OctetString("md5"), AuthMD5.ID, new OctetString("md5password"), null, null));
		usm.addUser(new UsmUser(new OctetString("sha"), AuthSHA.ID, new OctetString("shapassword"), null, null));
		usm.addUser(new UsmUser(new OctetString("md5des"), AuthMD5.ID, new OctetString("md5password"), PrivDES.ID,
				new OctetString("despassword")));
		usm.addUser(new UsmUser(new OctetString("shaaes"), AuthSHA.ID, new OctetString("shapassword"),
				PrivAES128.ID, new OctetString("aespassword")));
	}

	protected void addNotificationTargets(SnmpTargetMIB targetMIB, SnmpNotificationMIB notificationMIB) {
	}

	// The community's security name cpublic and every USM user get full as read, write and notify
	// view. The level given in each access entry is the minimum one, so authenticated and
	// encrypted requests pass as well.
	protected void addViews(VacmMIB vacm) {
		OctetString group = new OctetString("v1v2group");
		vacm.addGroup(SecurityModel.SECURITY_MODEL_SNMPv1, new OctetString("cpublic"), group, StorageType.nonVolatile);
		vacm.addGroup(SecurityModel.SECURITY_MODEL_SNMPv2c, new OctetString("cpublic"), group, StorageType.nonVolatile);
		vacm.addAccess(group, new OctetString(), SecurityModel.SECURITY_MODEL_ANY, SecurityLevel.NOAUTH_NOPRIV,
				MutableVACM.VACM_MATCH_EXACT, new OctetString("full"), new OctetString("full"),
				new OctetString("full"), StorageType.nonVolatile);
		for (String user : V3_USERS) {
			vacm.addGroup(SecurityModel.SECURITY_MODEL_USM, new OctetString(user), new OctetString("v3group"),
					StorageType.nonVolatile);
		}
		vacm.addAccess(new OctetString("v3group"), new OctetString(), SecurityModel.SECURITY_MODEL_USM,
				SecurityLevel.NOAUTH_NOPRIV, MutableVACM.VACM_MATCH_EXACT, new OctetString("full"),
				new OctetString("full"), new OctetString("full"), StorageType.nonVolatile);
		// Includes the whole subtree 1.3 with an empty mask, which covers every test OID.
		vacm.addViewTreeFamily(new OctetString("full"), new OID("1.3"), new OctetString(),
				VacmMIB.vacmViewIncluded, StorageType.nonVolatile);
	}

	protected void addCommunities(SnmpCommunityMIB communityMIB) {
		// Maps community public to security name cpublic in the agent's own context engine, stored
		// non-volatile and active; the row is indexed by the name public2public.
		Variable[] com2sec = new Variable[] { new OctetString("public"), new OctetString("cpublic"),
				getAgent().getContextEngineID(), new OctetString(), new OctetString(),
				new Integer32(StorageType.nonVolatile), new Integer32(RowStatus.active) };
		SnmpCommunityMIB.SnmpCommunityEntryRow row = communityMIB.getSnmpCommunityEntry()
				.createRow(new OctetString("public2public").toSubIndex(true), com2sec);
		communityMIB.getSnmpCommunityEntry().addRow(row);
	}

	/**
	 * As BaseAgent's, but the agent's USM stays apart from the global security
	 * models, which an SNMPv3Provider in the same test JVM replaces.
	 */
	protected void initMessageDispatcher() {
		dispatcher = new MessageDispatcherImpl();
		// The USM takes the shared SecurityProtocols list and the boot count from the boot file;
		// users added later get keys from whatever protocols are registered in the list by then.
		usm = new USM(SecurityProtocols.getInstance(), agent.getContextEngineID(), updateEngineBoots());
		mpv3 = new MPv3(usm);
		// The v1 and v2c models sit beside MPv3 so community requests are handled too;
		// initSnmpSession then builds the session on this dispatcher.
		dispatcher.addMessageProcessingModel(new MPv1());
		dispatcher.addMessageProcessingModel(new MPv2c());
		dispatcher.addMessageProcessingModel(mpv3);
		initSnmpSession();
	}

	protected void initTransportMappings() throws IOException {
		DefaultUdpTransportMapping udp = new DefaultUdpTransportMapping(new UdpAddress("127.0.0.1/161"));
		// Caps the size of a message on this transport at 4000 bytes, the limit the too-big tests
		// depend on.
		udp.setMaxInboundMessageSize(4000);
		transportMappings = new TransportMapping[] { udp };
	}
}
