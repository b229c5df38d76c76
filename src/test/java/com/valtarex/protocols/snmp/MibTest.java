/*
 * Checks the MIB support against one test MIB file: a class-level setup loads it into the global
 * node tree before any test runs. The tests then read nodes back from that tree, export the module
 * to XML, run the AsnToMibXml program in a separate JVM, and read and write the test agent's
 * values by MIB names. The tree and the agent are shared with the other tests of the JVM, so each
 * value this class changes on the agent is set back before the test ends.
 */
package com.valtarex.protocols.snmp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import javax.tools.ToolProvider;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.valtarex.lib.net.IpAddress;
import com.valtarex.protocols.snmp.tools.AsnToMibXml;

/**
 * MIB loading through the mibble stand-in, the MIB XML export, the
 * AsnToMibXml program and MIB access by name.
 */
public class MibTest {
	/**
	 * A relative path, so the tests expect the project root as working directory; the program runs
	 * pass its absolute path because their child JVM works in a temporary folder.
	 */
	static final File MIB = new File("src/test/resources/mibs/VALTAREX-TEST-MIB.mib");

	/**
	 * A fresh folder for each test, deleted after it; the program runs use its subfolders as their
	 * working directories.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Runs once before the class's tests, and every test relies on the module it loads staying in
	 * the tree and in Mib.getAllMibs().
	 */
	@BeforeClass
	public static void load() throws Exception {
		MibbleLoader.loadMib(MIB);
	}

	/**
	 * Searches anywhere below the root and fails with the name as message when it is absent, so a
	 * missing node shows as a failed assertion rather than a NullPointerException later.
	 */
	private static MibNode node(String name) {
		MibNode node = MibNode.getRoot().findDescendent(name);
		assertNotNull(name, node);
		return node;
	}

	@Test
	public void loadedMibFillsTheTree() {
		assertTrue(Mib.getAllMibs().containsKey("VALTAREX-TEST-MIB"));
		MibNode name = node("testName");
		assertEquals("1.3.6.1.4.1.99999.1.1", name.getOid().getStringValue());
		assertEquals(6, name.getType());
		assertEquals("DisplayString", name.getTypeSymbol());
		assertTrue(name.isReadable() && name.isWritable());
		assertEquals(3, name.getStatus());
		// Constraints are compared by their text: a size range for the string, a value range for
		// the integer below.
		assertEquals("size(0..32)", name.getConstraints().get(0).toString());
		assertEquals("value(0..1000)", node("testCount").getConstraints().get(0).toString());
		assertEquals(8, node("testAddress").getType());
		assertTrue(node("testAddress").isReadable() && !node("testAddress").isWritable());
		// The enumeration maps each label to its number as a String, so down gives "2", not an
		// Integer.
		assertEquals("2", node("testStatus").getSymbols().get("down"));
		assertEquals(4, node("testStatus").getStatus());
		// The entry's indexes are the index nodes themselves, compared as a one-element list.
		assertEquals(Arrays.asList(node("testIndex")), node("testEntry").getIndexes());
		assertEquals(5, node("testTable").getType());
		assertEquals("VALTAREX-TEST-MIB", node("testValue").getMibs().iterator().next());
		assertTrue(node("testValue").isReadable() && node("testValue").isWritable());
	}

	@Test
	public void exportWritesEachNodeOfTheMib() throws Exception {
		MibXmlExporter exporter = new MibXmlExporter();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		exporter.export("VALTAREX-TEST-MIB", out);
		String xml = out.toString("UTF-8");
		// The match is on exact text, so attribute order and quoting are tested too; access and
		// status appear as words here, while the node API gives status as a number.
		assertTrue(xml.contains("<node name=\"testName\" oid=\"1.3.6.1.4.1.99999.1.1\" type=\"6\" "
				+ "typeSymbol=\"DisplayString\" access=\"read-write\" status=\"current\">"));
		assertTrue(xml.contains("<index name=\"testIndex\" oid=\"1.3.6.1.4.1.99999.2.1.1\"/>"));
		assertTrue(xml.contains("<symbol name=\"up\" value=\"1\"/>"));
		assertTrue(xml.contains("<constraint kind=\"size\" min=\"0\" max=\"32\"/>"));
		assertTrue(!xml.contains("<description>"));
		// Descriptions are left out until this is switched on; the same buffer is reset so the
		// second export is read alone.
		exporter.setExportDescriptions(true);
		out.reset();
		exporter.export("VALTAREX-TEST-MIB", out);
		assertTrue(out.toString("UTF-8").contains("<description>A name.</description>"));
	}

	/**
	 * Starts AsnToMibXml in a new JVM with the same java.home and class path, working in the given
	 * folder so files it writes with relative names land there. Standard error is merged into the
	 * output, and all output is read before waitFor, so the child cannot block on a full pipe; the
	 * exit code is returned.
	 */
	private static int run(File dir, ByteArrayOutputStream output, String... args) throws Exception {
		List<String> command = new java.util.ArrayList<String>(Arrays.asList(
				Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
				"-cp", System.getProperty("java.class.path"), AsnToMibXml.class.getName()));
		command.addAll(Arrays.asList(args));
		Process p = new ProcessBuilder(command).directory(dir).redirectErrorStream(true).start();
		output.write(p.getInputStream().readAllBytes());
		return p.waitFor();
	}

	@Test
	public void programWritesXmlAndTheModuleClass() throws Exception {
		File dir = tmp.newFolder("run");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// -d adds descriptions and -m names a class to generate; the XML and the Java source then
		// appear in the working folder, the source under its package folders.
		assertEquals(0, run(dir, out, "-d", "-m", "com.example.TestMibResource", MIB.getAbsolutePath()));
		String xml = new String(Files.readAllBytes(new File(dir, "VALTAREX-TEST-MIB.xml").toPath()), "UTF-8");
		assertTrue(xml.contains("<description>A count.</description>"));
		Path source = dir.toPath().resolve("com/example/TestMibResource.java");
		String java = new String(Files.readAllBytes(source), "UTF-8");
		assertTrue(java.contains("getResourceAsStream(\"VALTAREX-TEST-MIB.xml\")"));
		// The JDK compiler returns 0 only if the generated source compiles; getSystemJavaCompiler
		// gives null on a runtime without a compiler.
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d",
				tmp.newFolder("classes").getPath(), source.toString()));

		// A folder argument holding the MIB and a file that is not a MIB: the program still exits
		// with 0 and writes the MIB's XML.
		File folder = tmp.newFolder("mibs");
		Files.copy(MIB.toPath(), folder.toPath().resolve(MIB.getName()));
		Files.write(folder.toPath().resolve("notes.txt"), "not a MIB".getBytes());
		File dir2 = tmp.newFolder("run2");
		assertEquals(0, run(dir2, out, folder.getPath()));
		assertTrue(new File(dir2, "VALTAREX-TEST-MIB.xml").isFile());
	}

	@Test
	public void programGivesUsageForBadArguments() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// An unknown option and a missing MIB argument both give exit code 1 with a message, the
		// first followed by the usage; -h prints the usage and gives 0.
		assertEquals(1, run(tmp.getRoot(), out, "-x", MIB.getAbsolutePath()));
		assertTrue(out.toString().contains("Unknown option"));
		assertTrue(out.toString().contains("Usage:"));
		out.reset();
		assertEquals(1, run(tmp.getRoot(), out));
		assertTrue(out.toString().contains("No MIB file or folder given"));
		out.reset();
		assertEquals(0, run(tmp.getRoot(), out, "-h"));
		assertTrue(out.toString().contains("  -d         export the descriptions too"));
	}

	@Test
	public void mibAccessByNamesAgainstTheAgent() throws Exception {
		// start() only starts the agent on its first call in the JVM; later calls return the
		// running one.
		TestAgent.start();
		SnmpMibAccess access = new SnmpMibAccess(SnmpClientTest.peer());
		// the index in brackets: the node of the name converts the value
		assertEquals("valtarex", access.get("testName[0]"));
		// Written with a dot the same value comes back unconverted, as its bytes.
		assertEquals("valtarex", new String((byte[]) access.get("testName.0")));
		// A name may also run through a parent node before the object.
		assertEquals(new IpAddress("192.0.2.7"), access.get("testScalars.testAddress[0]"));
		assertEquals("up", access.get("testStatus[0]"));
		// The label is sent as its number, which the numeric OID then reads back as 2; the next
		// line restores up.
		access.set("testStatus[0]", "down");
		assertEquals(Integer.valueOf(2), access.get("1.3.6.1.4.1.99999.1.4.0"));
		access.set("testStatus[0]", "up");
		// a nested map under a numeric OID
		access.set(Collections.singletonMap(TestAgent.BASE + ".1", Collections.singletonMap("1.0", "nested")));
		// The inner key 1.0 is appended to the outer OID, BASE.1 plus 1.0 giving BASE.1.1.0, the
		// instance of testName, so the nested value reads back through testName[0].
		assertEquals("nested", access.get("testName[0]"));
		access.set("testName[0]", "valtarex");

		// Names ending with a dot are walked. The testDescr walk gives 2 entries and the table
		// walk 4 (two columns by two rows); the table's keys carry the longer path it was named
		// by, so its descr rows don't merge with the first two and the map holds 6.
		MibMap rows = access.get(new HashSet(Arrays.asList("testDescr.", "testTable.")));
		assertEquals("first", rows.get("testDescr[1]"));
		assertEquals("second", rows.get("testDescr[2]"));
		assertEquals(Integer.valueOf(20), rows.get("testTable.testEntry.testValue[2]"));
		assertEquals(6, rows.size());
	}
}
