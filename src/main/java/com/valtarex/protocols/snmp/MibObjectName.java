package com.valtarex.protocols.snmp;

/**
 *         Represents either an SNMP-formatted object identifier or a MIB object name. If it is specified as
 *         an object identifier, a MIB node object is not stored.
 */


class MibObjectName implements Comparable
{
    private MibNode oMibNode;
    private AsnObjectIdentifier oOid;
    private String sName;
    private boolean bPartial;

    private static final String[] strings = new String[]
    {
        ".", // 0
        decodeString(toCharArrayXor("")),
        "[.\\[\\]]" // 2
    };

    private MibObjectName(MibNode mibnode, String s) throws ExceptionUnknownMibName
    {
        parse(mibnode, mibnode.getOid(), s);
    }

    private MibObjectName(AsnObjectIdentifier asnobjectidentifier, String s) throws ExceptionUnknownMibName
    {
        parse(null, asnobjectidentifier, s);
    }

    @Override
    public int compareTo(Object obj)
    {
        boolean flag1 = AbstractMibAccess.abortRequested;
        int ai[] = oOid.getOidValue();
        int ai1[] = ((MibObjectName)obj).getOid().getOidValue();
        for(int i1 = 0; i1 < ai.length && i1 < ai1.length; i1++)
        {
            int i = ai[i1] - ai1[i1];
            if(i != 0)
            {
                return i;
            }
            if(flag1)
            {
                break;
            }
        }

        return ai.length - ai1.length;
    }

    @Override
    public boolean equals(Object obj)
    {
        return compareTo(obj) == 0;
    }

    private void parse(MibNode mibnode, AsnObjectIdentifier asnobjectidentifier, String s) throws ExceptionUnknownMibName
    {
        boolean flag3 = AbstractMibAccess.abortRequested;
        sName = s;
        s = s.trim();
        boolean flag2 = s.endsWith(strings[0]);
        bPartial = flag2;
        int i = 0;
        String s1 = s;
        if(mibnode != null)
        {
            i = s.indexOf('[');
            if(i != -1)
            {
                s1 = s.substring(0, i);
            }
            oMibNode = mibnode.findDescendent(s1);
        }
        if(sName.indexOf('[') == -1)
        {
            s = s + strings[1];
        }
        String s2[] = s.split(strings[2]);
        int ai[] = null;
        int j = 0;
        MibNode mibnode2 = null;
        for(int k = 0; k < s2.length; k++)
        {
            if(s2[k].length() == 0 && !flag3)
            {
                continue;
            }
            mibnode2 = null;
            if(mibnode != null)
            {
                mibnode2 = mibnode.findDescendent(s2[k]);
            }
            if(mibnode2 == null && ai == null)
            {
                // remaining parts are numeric and get appended to the last resolved node's OID
                int ai1[] = (mibnode != null ? mibnode.getOid() : asnobjectidentifier).getOidValue();
                if(ai1 == null)
                {
                    ai1 = new int[0];
                }
                ai = new int[ai1.length + s2.length - k];
                System.arraycopy(ai1, 0, ai, 0, ai1.length);
                j = ai1.length;
            }
            if(mibnode2 == null)
            {
                try
                {
                    ai[j++] = Integer.parseInt(s2[k]);
                }
                catch(NumberFormatException numberformatexception)
                {
                    String s3 = "";
                    if(mibnode != null)
                    {
                        if(mibnode != MibNode.getRoot())
                        {
                            s3 = mibnode.getFullName() + ".";
                        }
                    } else
                    if(asnobjectidentifier != null)
                    {
                        s3 = asnobjectidentifier.getStringValue() + ".";
                    }
                    throw new ExceptionUnknownMibName(s3 + s1);
                }
            }
            mibnode = mibnode2;
            if(flag3)
            {
                break;
            }
        }

        if(mibnode != null)
        {
            oOid = mibnode.getOid();
        } else
        {
            if(j != ai.length)
            {
                int ai2[] = new int[j];
                System.arraycopy(ai, 0, ai2, 0, j);
                ai = ai2;
            }
            oOid = new AsnObjectIdentifier(ai);
        }
    }

    private String formatSuffix(AsnObjectIdentifier asnobjectidentifier)
    {
        boolean flag3 = AbstractMibAccess.abortRequested;
        int ai[] = oOid.getOidValue();
        int ai1[] = asnobjectidentifier.getOidValue();
        if(ai1.length < ai.length)
        {
            return null;
        }
        for(int i = 0; i < ai.length; i++)
        {
            if(ai[i] != ai1[i])
            {
                return null;
            }
            if(flag3)
            {
                break;
            }
        }

        if(ai.length == ai1.length)
        {
            return "";
        }
        StringBuffer stringbuffer = new StringBuffer();
        MibNode mibnode = getNode();
        boolean flag1 = false;
        MibNode mibnode1 = null;
        if(mibnode == null)
        {
            flag1 = true;
            stringbuffer.append('[');
        }
        for(int j = ai.length; j < ai1.length; j++)
        {
            int l = ai1[j];
            mibnode1 = null;
            if(mibnode != null)
            {
                mibnode1 = mibnode.getChild(l);
                if(mibnode1 == null)
                {
                    flag1 = true;
                    if(j != ai.length)
                    {
                        stringbuffer.setLength(stringbuffer.length() - 1);
                    }
                    stringbuffer.append('[');
                }
            }
            if(mibnode1 != null)
            {
                stringbuffer.append(mibnode1.getName());
            } else
            {
                stringbuffer.append(l + "");
            }
            if(j < ai1.length - 1)
            {
                stringbuffer.append('.');
            }
            mibnode = mibnode1;
            if(flag3)
            {
                break;
            }
        }

        if(flag1)
        {
            stringbuffer.append(']');
        }
        return stringbuffer.toString();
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

    MibObjectName(MibNode mibnode, String s, MibNameAccessMarker marker) throws ExceptionUnknownMibName
    {
        this(mibnode, s);
    }

    MibObjectName(AsnObjectIdentifier asnobjectidentifier, String s, MibNameAccessMarker marker) throws ExceptionUnknownMibName
    {
        this(asnobjectidentifier, s);
    }

    static AsnObjectIdentifier getOid(MibObjectName mibobjectname)
    {
        return mibobjectname.getOid();
    }

    static MibNode getNode(MibObjectName mibobjectname)
    {
        return mibobjectname.getNode();
    }

    static boolean isPartial(MibObjectName mibobjectname)
    {
        return mibobjectname.isPartial();
    }

    static String getName(MibObjectName mibobjectname)
    {
        return mibobjectname.getName();
    }

    static String formatSuffix(MibObjectName mibobjectname, AsnObjectIdentifier asnobjectidentifier)
    {
        return mibobjectname.formatSuffix(asnobjectidentifier);
    }

    // -----------------------------------------------------------------
    // Obfuscation & Encryption
    // -----------------------------------------------------------------
    private static char[] toCharArrayXor(String s)
    {
        char[] chars = s.toCharArray();

        if(chars.length == 1)
        {
            chars[0] ^= 27;
        }

        return chars;
    }

    private static String decodeString(char[] chars)
    {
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
