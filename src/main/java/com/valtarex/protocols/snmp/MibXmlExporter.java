/*
 * Looks up a registered MIB by name and writes it as UTF-8 XML, one node element per node in load
 * order. Each element has attributes for name, OID, numeric type, optional type symbol, access and
 * status. It then has child elements for index columns, symbols and constraints, plus a
 * description only if setExportDescriptions(true) was called before export.
 */
package com.valtarex.protocols.snmp;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.Map;

/**
 * Writes the nodes of a loaded MIB as MIB XML: one node element for each
 * node, with its name, OID, type, type symbol, access and status, and its
 * index columns, enumeration symbols, constraints and, when asked, its
 * description.
 */
public class MibXmlExporter {
	/**
	 * Indexed by the MibNode status code. Slot 0 is never written, because export prints only
	 * codes 1 to 5.
	 */
	private static final String[] STATUS = { "", "optional", "mandatory", "current", "deprecated", "obsolete" };

	private boolean exportDescriptions = false;

	public void setExportDescriptions(boolean exportDescriptions) {
		this.exportDescriptions = exportDescriptions;
	}

	/**
	 * Writes the named MIB to the stream, which stays open.
	 */
	public void export(String mibName, OutputStream out) throws IOException {
		// An unknown name is reported as an IOException that carries the name.
		Mib mib = (Mib) Mib.getAllMibs().get(mibName);
		if (mib == null) {
			throw new IOException(mibName);
		}
		// The writer is flushed at the end but not closed, which leaves the caller's stream open.
		PrintWriter w = new PrintWriter(new OutputStreamWriter(out, StandardCharsets.UTF_8));
		w.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		w.println("<mib name=\"" + escape(mib.getName()) + "\">");
		for (MibNode node : mib.getNodes()) {
			// Text taken from the MIB goes through escape, while the OID, type number and
			// constraint bounds are digits and dots that need no escaping.
			w.print("  <node name=\"" + escape(node.getName()) + "\" oid=\"" + node.getOid().getStringValue()
					+ "\" type=\"" + node.getType() + "\"");
			if (node.getTypeSymbol() != null) {
				w.print(" typeSymbol=\"" + escape(node.getTypeSymbol()) + "\"");
			}
			w.print(" access=\"" + access(node) + "\"");
			// Status 0 (none) or an out-of-range code leaves out the status attribute.
			if (node.getStatus() > 0 && node.getStatus() < STATUS.length) {
				w.print(" status=\"" + STATUS[node.getStatus()] + "\"");
			}
			w.println(">");
			for (MibNode index : node.getIndexes()) {
				w.println("    <index name=\"" + escape(index.getName()) + "\" oid=\""
						+ index.getOid().getStringValue() + "\"/>");
			}
			for (Iterator i = node.getSymbols().entrySet().iterator(); i.hasNext();) {
				Map.Entry e = (Map.Entry) i.next();
				// Values go through String.valueOf, so a null symbol value is written as "null".
				w.println("    <symbol name=\"" + escape((String) e.getKey()) + "\" value=\""
						+ escape(String.valueOf(e.getValue())) + "\"/>");
			}
			for (MibConstraint c : node.getConstraints()) {
				w.println("    <constraint kind=\"" + c.getKind() + "\" min=\"" + c.getLower() + "\" max=\""
						+ c.getUpper() + "\"/>");
			}
			if (exportDescriptions && node.getDescription() != null) {
				w.println("    <description>" + escape(node.getDescription()) + "</description>");
			}
			w.println("  </node>");
		}
		w.println("</mib>");
		w.flush();
	}

	private static String access(MibNode node) {
		// The two flags map to four access strings, and a node with neither flag is
		// not-accessible.
		if (node.isReadable()) {
			return node.isWritable() ? "read-write" : "read-only";
		}
		return node.isWritable() ? "write-only" : "not-accessible";
	}

	private static String escape(String s) {
		// The ampersand is replaced first, so the entities added after it are not escaped a second
		// time.
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
