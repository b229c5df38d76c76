package com.valtarex.protocols.snmp;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * A node of the MIB tree: one arc of an object identifier with the
 * properties the loaded MIBs give it. Until a MIB names it, a node is named
 * by its arc.
 */
public class MibNode {
	private static final MibNode root = new MibNode(null, 0);

	private final MibNode parent;
	private final int id;
	private String name;
	private final TreeMap<Integer, MibNode> children = new TreeMap<Integer, MibNode>();
	private final Set<String> mibs = new LinkedHashSet<String>();
	private boolean readable;
	private boolean writable;
	private String description;
	private int status;
	private int type;
	private String typeSymbol;
	private final List<MibNode> indexes = new ArrayList<MibNode>();
	private final Map<String, Object> symbols = new LinkedHashMap<String, Object>();
	private final List<MibConstraint> constraints = new ArrayList<MibConstraint>();

	private MibNode(MibNode parent, int id) {
		this.parent = parent;
		this.id = id;
		this.name = "" + id;
	}

	public static MibNode getRoot() {
		return root;
	}

	/**
	 * Finds the node of the object identifier, creating it and the nodes
	 * above it as needed.
	 */
	static synchronized MibNode findOrCreate(AsnObjectIdentifier oid) {
		MibNode node = root;
		int[] arcs = oid.getOidValue();
		for (int i = 0; i < arcs.length; i++) {
			MibNode child = node.children.get(arcs[i]);
			if (child == null) {
				child = new MibNode(node, arcs[i]);
				node.children.put(arcs[i], child);
			}
			node = child;
		}
		return node;
	}

	/**
	 * Records that the named MIB defines this node, and registers that MIB.
	 */
	void addMib(String mibName, String platform) {
		mibs.add(mibName);
		Mib.register(mibName, platform, this);
	}

	void setName(String name) {
		this.name = name;
	}

	void setReadable(boolean readable) {
		this.readable = readable;
	}

	void setWritable(boolean writable) {
		this.writable = writable;
	}

	void setDescription(String description) {
		this.description = description;
	}

	void setStatus(int status) {
		this.status = status;
	}

	void addIndex(MibNode index) {
		indexes.add(index);
	}

	void setTypeSymbol(String typeSymbol) {
		this.typeSymbol = typeSymbol;
	}

	void setType(int type) {
		this.type = type;
	}

	void addSymbol(String symbol, Object value) {
		symbols.put(symbol, value);
	}

	void addConstraint(MibConstraint constraint) {
		constraints.add(constraint);
	}

	public MibNode getParent() {
		return parent;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	/**
	 * @return the names from the root down to this node, joined by dots
	 */
	public String getFullName() {
		if (parent == null) {
			return "";
		}
		String above = parent.getFullName();
		return above.length() == 0 ? name : above + "." + name;
	}

	public AsnObjectIdentifier getOid() {
		LinkedList<Integer> arcs = new LinkedList<Integer>();
		for (MibNode n = this; n.parent != null; n = n.parent) {
			arcs.addFirst(n.id);
		}
		int[] oid = new int[arcs.size()];
		for (int i = 0; i < oid.length; i++) {
			oid[i] = arcs.get(i);
		}
		return new AsnObjectIdentifier(oid);
	}

	/**
	 * @return the names of the MIBs that define this node
	 */
	public Set<String> getMibs() {
		return mibs;
	}

	public boolean isReadable() {
		return readable;
	}

	public boolean isWritable() {
		return writable;
	}

	public String getDescription() {
		return description;
	}

	/**
	 * @return 1 optional, 2 mandatory, 3 current, 4 deprecated, 5 obsolete, 0 none
	 */
	public int getStatus() {
		return status;
	}

	/**
	 * @return 1 integer, 2 real, 3 string (or bits), 4 sequence, 5 sequence of,
	 *         6 DisplayString, 7 SnmpAdminString, 8 IpAddress, 9 MacAddress,
	 *         0xFF unspecified, 0 none
	 */
	public int getType() {
		return type;
	}

	public String getTypeSymbol() {
		return typeSymbol;
	}

	/**
	 * @return the index columns of a table entry
	 */
	public List<MibNode> getIndexes() {
		return indexes;
	}

	/**
	 * @return the enumeration or bit symbols, with their values as strings
	 */
	public Map getSymbols() {
		return symbols;
	}

	public List<MibConstraint> getConstraints() {
		return constraints;
	}

	public MibNode getChild(int id) {
		return children.get(id);
	}

	public Collection<MibNode> getChildren() {
		return children.values();
	}

	/**
	 * Follows a dotted path of child names down from this node.
	 *
	 * @return the node, or null when a name is not found
	 */
	public MibNode findChild(String path) {
		MibNode node = this;
		String[] names = path.split("\\.");
		for (int i = 0; i < names.length && node != null; i++) {
			if (names[i].length() == 0) {
				continue;
			}
			MibNode found = null;
			for (MibNode child : node.children.values()) {
				if (child.name.equals(names[i])) {
					found = child;
					break;
				}
			}
			node = found;
		}
		return node;
	}

	/**
	 * Finds the nearest node below this one named by the first name of the
	 * dotted path, then follows the rest of the path down from it.
	 *
	 * @return the node, or null when a name is not found
	 */
	public MibNode findDescendent(String path) {
		String trimmed = path.startsWith(".") ? path.substring(1) : path;
		int dot = trimmed.indexOf('.');
		String first = dot == -1 ? trimmed : trimmed.substring(0, dot);
		if (first.length() == 0) {
			return null;
		}
		LinkedList<MibNode> queue = new LinkedList<MibNode>(children.values());
		while (!queue.isEmpty()) {
			MibNode node = queue.removeFirst();
			if (node.name.equals(first)) {
				return dot == -1 ? node : node.findChild(trimmed.substring(dot + 1));
			}
			queue.addAll(node.children.values());
		}
		return null;
	}
}
