package com.valtarex.protocols.snmp;

import com.valtarex.lib.debug.Trace;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * A loaded MIB, and the registry of all loaded MIBs by name.
 */
public class Mib {
	private static final Map<String, Mib> mibs = new TreeMap<String, Mib>();

	private final String name;
	private final String platform;
	private final List<MibNode> nodes = new ArrayList<MibNode>();

	private Mib(String name, String platform) {
		this.name = name;
		this.platform = platform;
	}

	static synchronized void register(String name, String platform, MibNode node) {
		Mib mib = mibs.get(name);
		if (mib == null) {
			mib = new Mib(name, platform);
			mibs.put(name, mib);
		}
		mib.nodes.add(node);
	}

	/**
	 * @return the loaded MIBs by name
	 */
	public static synchronized Map<String, Mib> getAllMibs() {
		return new TreeMap<String, Mib>(mibs);
	}

	/**
	 * Logs the loaded MIBs; prints them too when asked.
	 */
	public static synchronized void dumpLoadedMibs(boolean print) {
		for (Mib mib : mibs.values()) {
			Trace.logInfo("Mib", mib.toString());
			if (print) {
				System.out.println(mib);
			}
		}
	}

	public String getName() {
		return name;
	}

	public String getPlatform() {
		return platform;
	}

	/**
	 * @return the nodes this MIB defines, in the order they were loaded
	 */
	public List<MibNode> getNodes() {
		return nodes;
	}

	public String toString() {
		return name + " (" + nodes.size() + " nodes)";
	}
}
