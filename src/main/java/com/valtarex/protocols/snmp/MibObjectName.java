/*
 * Resolves a textual MIB name, or a bracketed numeric index under a base OID, into an
 * AsnObjectIdentifier. It also keeps the raw text, the MIB node named before any '[', and a flag
 * for names ending in '.'. Both constructors delegate to parse, which walks the name's parts
 * through MibNode.findDescendent until a part no longer resolves, then appends the remaining parts
 * as numeric sub-identifiers. Instances compare by OID value, and formatSuffix renders how far a
 * longer OID extends past this one. Package code reads the private state only through the static
 * accessors that take the instance as an argument.
 */
package com.valtarex.protocols.snmp;

/**
 *         Represents either an SNMP-formatted object identifier or a MIB object name. If it is specified as
 *         an object identifier, a MIB node object is not stored.
 */


class MibObjectName implements Comparable
{
    /**
     * Node found for the text before any '['. It stays null when the object is built from a base
     * OID, which makes formatSuffix put its whole suffix in brackets.
     */
    private MibNode oMibNode;
    private AsnObjectIdentifier oOid;
    /**
     * The name exactly as passed in, before trimming.
     */
    private String sName;
    /**
     * True when the trimmed name ends with '.'.
     */
    private boolean bPartial;

    /**
     * Index 0 is the trailing marker tested for partial names, and index 2 is the regular
     * expression that splits a name at every '.', '[' or ']'. Index 1 is appended to names that
     * contain no '['.
     */
    private static final String[] strings = new String[]
    {
        ".", // 0
        decodeString(toCharArrayXor("")),
        "[.\\[\\]]" // 2
    };

    private MibObjectName(MibNode root, String name) throws ExceptionUnknownMibName
    {
        // Resolution starts at the given node, with that node's own OID as the numeric base.
        parse(root, root.getOid(), name);
    }

    private MibObjectName(AsnObjectIdentifier baseOid, String name) throws ExceptionUnknownMibName
    {
        // No node is passed, so no part resolves by name and every part must be a number appended
        // to baseOid.
        parse(null, baseOid, name);
    }

    @Override
    public int compareTo(Object other)
    {
        // The abort flag is read once. If it is set, the loop stops after the first pair, and
        // equal first elements fall through to the length comparison.
        boolean abort = AbstractMibAccess.abortRequested;
        int oid[] = oOid.getOidValue();
        // The argument must be a MibObjectName, or the cast throws ClassCastException.
        int otherOid[] = ((MibObjectName)other).getOid().getOidValue();
        // The order is lexicographic, and the first differing sub-identifier decides as a
        // difference. For example, 1.3.6 against 1.3.7 gives -1. When one OID is a prefix of the
        // other, the shorter one sorts first, so 1.3 against 1.3.6 gives -1.
        for(int index = 0; index < oid.length && index < otherOid.length; index++)
        {
            int difference = oid[index] - otherOid[index];
            if(difference != 0)
            {
                return difference;
            }
            if(abort)
            {
                break;
            }
        }

        return oid.length - otherOid.length;
    }

    @Override
    public boolean equals(Object other)
    {
        // Equality means the same OID value; the name text, node and partial flag are not
        // compared.
        return compareTo(other) == 0;
    }

    private void parse(MibNode node, AsnObjectIdentifier baseOid, String name) throws ExceptionUnknownMibName
    {
        boolean abort = AbstractMibAccess.abortRequested;
        // The untrimmed text is stored; only the local copy is trimmed for parsing.
        sName = name;
        name = name.trim();
        bPartial = name.endsWith(strings[0]);
        int bracket = 0;
        String nodeName = name;
        if(node != null)
        {
            // Text before '[' is looked up as a MIB name only when a node is given. The same text
            // is the name reported if a later part fails.
            bracket = name.indexOf('[');
            if(bracket != -1)
            {
                nodeName = name.substring(0, bracket);
            }
            oMibNode = node.findDescendent(nodeName);
        }
        // This test uses the untrimmed text.
        if(sName.indexOf('[') == -1)
        {
            name = name + strings[1];
        }
        // Splitting "[4.2]" gives "", "4" and "2", because Java drops only trailing empty strings.
        // The leading empty part is skipped below.
        String parts[] = name.split(strings[2]);
        int oidValue[] = null;
        int length = 0;
        MibNode child = null;
        for(int part = 0; part < parts.length; part++)
        {
            // With abort set, an empty part is not skipped. It reaches Integer.parseInt and is
            // reported as an unknown name.
            if(parts[part].length() == 0 && !abort)
            {
                continue;
            }
            child = null;
            if(node != null)
            {
                // Each resolved part becomes the node from which the next part is looked up.
                child = node.findDescendent(parts[part]);
            }
            // The array is sized once, at the first unresolved part: the base length plus the
            // parts left, counting this one. For example, base 1.3.6 with parts "", "4", "2"
            // arrives here at part 1, giving 3 + 3 - 1 = 5 slots.
            if(child == null && oidValue == null)
            {
                // remaining parts are numeric and get appended to the last resolved node's OID
                int baseValue[] = (node != null ? node.getOid() : baseOid).getOidValue();
                // A null base value is treated as an empty OID, so the numeric parts form the
                // whole identifier.
                if(baseValue == null)
                {
                    baseValue = new int[0];
                }
                oidValue = new int[baseValue.length + parts.length - part];
                System.arraycopy(baseValue, 0, oidValue, 0, baseValue.length);
                length = baseValue.length;
            }
            if(child == null)
            {
                try
                {
                    // After one part fails to resolve, node becomes null below, so every later
                    // part also lands here and must parse as an integer.
                    oidValue[length++] = Integer.parseInt(parts[part]);
                }
                catch(NumberFormatException e)
                {
                    // The message is the current node's full name (left out at the root) or the
                    // base OID's string, each followed by '.', and then nodeName. nodeName is the
                    // text before '[' or the whole trimmed name, not necessarily the part that
                    // failed.
                    String prefix = "";
                    if(node != null)
                    {
                        if(node != MibNode.getRoot())
                        {
                            prefix = node.getFullName() + ".";
                        }
                    } else
                    if(baseOid != null)
                    {
                        prefix = baseOid.getStringValue() + ".";
                    }
                    throw new ExceptionUnknownMibName(prefix + nodeName);
                }
            }
            node = child;
            if(abort)
            {
                break;
            }
        }

        // A non-null node means the last handled part resolved by name, so its OID is used.
        // Otherwise the accumulated numbers are used.
        if(node != null)
        {
            oOid = node.getOid();
        } else
        {
            // Slots go unused when empty parts follow the first numeric one or the loop stops
            // early, so the array is cut to the filled count. In the "[4.2]" example all 5 slots
            // are filled, giving 1.3.6.4.2.
            if(length != oidValue.length)
            {
                int trimmed[] = new int[length];
                System.arraycopy(oidValue, 0, trimmed, 0, length);
                oidValue = trimmed;
            }
            oOid = new AsnObjectIdentifier(oidValue);
        }
    }

    private String formatSuffix(AsnObjectIdentifier oid)
    {
        boolean abort = AbstractMibAccess.abortRequested;
        int ownValue[] = oOid.getOidValue();
        int value[] = oid.getOidValue();
        // This returns null unless oid starts with this object's OID, and an empty string when the
        // two are equal.
        if(value.length < ownValue.length)
        {
            return null;
        }
        for(int i = 0; i < ownValue.length; i++)
        {
            if(ownValue[i] != value[i])
            {
                return null;
            }
            if(abort)
            {
                break;
            }
        }

        if(ownValue.length == value.length)
        {
            return "";
        }
        // Example: this OID is 1.3.6 at node N and oid is 1.3.6.2.5. If N.getChild(2) returns a
        // node named a and that node has no child 5, the result is "a[5]". With no node at all,
        // the result is "[2.5]".
        StringBuffer suffix = new StringBuffer();
        MibNode node = getNode();
        boolean bracketed = false;
        MibNode child = null;
        if(node == null)
        {
            bracketed = true;
            suffix.append('[');
        }
        for(int position = ownValue.length; position < value.length; position++)
        {
            int subId = value[position];
            child = null;
            if(node != null)
            {
                child = node.getChild(subId);
                // The first sub-identifier without a child node opens the bracket, after removing
                // the '.' written after the previous name. Node then becomes null, so later
                // sub-identifiers stay numeric inside the same bracket.
                if(child == null)
                {
                    bracketed = true;
                    if(position != ownValue.length)
                    {
                        suffix.setLength(suffix.length() - 1);
                    }
                    suffix.append('[');
                }
            }
            if(child != null)
            {
                suffix.append(child.getName());
            } else
            {
                suffix.append(subId + "");
            }
            // A '.' follows every element except the last.
            if(position < value.length - 1)
            {
                suffix.append('.');
            }
            node = child;
            if(abort)
            {
                break;
            }
        }

        if(bracketed)
        {
            suffix.append(']');
        }
        return suffix.toString();
    }

    private AsnObjectIdentifier getOid()
    {
        return oOid;
    }

    private boolean isPartial()
    {
        return bPartial;
    }

    private MibNode getNode()
    {
        return oMibNode;
    }

    private String getName()
    {
        return sName;
    }

    /**
     * The marker argument is not read; it only selects this package-visible overload of the
     * private constructor.
     */
    MibObjectName(MibNode root, String name, MibNameAccessMarker marker) throws ExceptionUnknownMibName
    {
        this(root, name);
    }

    MibObjectName(AsnObjectIdentifier oid, String name, MibNameAccessMarker marker) throws ExceptionUnknownMibName
    {
        this(oid, name);
    }

    /**
     * These static accessors give package code read access to an instance's private state.
     */
    static AsnObjectIdentifier getOid(MibObjectName objectName)
    {
        return objectName.getOid();
    }

    static MibNode getNode(MibObjectName objectName)
    {
        return objectName.getNode();
    }

    static boolean isPartial(MibObjectName objectName)
    {
        return objectName.isPartial();
    }

    static String getName(MibObjectName objectName)
    {
        return objectName.getName();
    }

    static String formatSuffix(MibObjectName objectName, AsnObjectIdentifier oid)
    {
        return objectName.formatSuffix(oid);
    }

    // -----------------------------------------------------------------
    // Obfuscation & Encryption
    // -----------------------------------------------------------------
    private static char[] toCharArrayXor(String s)
    {
        // A single-character input is XORed with a fixed key; any other length is returned
        // unchanged.
        char[] chars = s.toCharArray();

        if(chars.length == 1)
        {
            chars[0] ^= 27;
        }

        return chars;
    }

    private static String decodeString(char[] chars)
    {
        // Each character is XORed in place with one of five keys chosen by its index modulo 5, and
        // the result is interned.
        for(int i = 0, len = chars.length; i < len; i++)
        {
            int key;

            switch(i % 5)
            {
                case 0:
                    key = 21;
                    break;
                case 1:
                    key = 32;
                    break;
                case 2:
                    key = 89;
                    break;
                case 3:
                    key = 16;
                    break;
                default:
                    key = 27;
                    break;
            }

            chars[i] ^= key;
        }

        return new String(chars).intern();
    }
}
