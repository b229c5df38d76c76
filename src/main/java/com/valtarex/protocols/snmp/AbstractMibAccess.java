package com.valtarex.protocols.snmp;

import com.valtarex.lib.exceptions.ExceptionInvalidArgument;
import com.valtarex.lib.exceptions.ExceptionNoValue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * This class defines basic operations to access MIB variables.
 */
public abstract class AbstractMibAccess {

	public static boolean abortRequested = false;
	public static boolean stopLoops = false;
	private static final String[] decodedStrings = {
	      "SNMP get failed", // 0
	      "Unknown MIB name", // 1
	      "SNMP set failed to split the request", // 2
	      "SNMP set failed", // 3
	      "SNMP walk failed", // 4
	      "SNMP walk failed", // 5
	      "SNMP walk failed", // 6
	      "Invalid MIB name", // 7
	      "Invalid MIB name", // 8
	      "Unknown MIB name", // 9
	      "Unknown MIB name", // 10
	      "\\.$" // 11
	    };

    public AbstractMibAccess() {
    }

    protected abstract SnmpResponse set(VarBindList vbl);
    protected abstract SnmpResponse get(VarBindList vbl);
    protected abstract SnmpResponse getNext(VarBindList vbl);
    
    /**
     * Sets the value of an MIB variable.
     * @param name the object name alphanumeric format
	 * @param value the Java value representation of the SNMP data object
     * @throws SnmpOperationException
     */
    public void set(String name, Object value)
		throws SnmpOperationException {
	  Map map = new HashMap();
	  map.put(name, value);
	  set(map);
    }

    /**
     * Sets the value of several MIB variable.
     * @param values a Map containing the variable names and values to set
     * @throws SnmpOperationException
     */
    public void set(Map values)
            throws SnmpOperationException {
        /* build the list of variables to set */
        VarBindList vbl = new VarBindList();
        try {
          addVarBindsRecursive((AsnObjectIdentifier) null, MibNode.getRoot(), values, vbl);
        } catch (ExceptionUnknownMibName e) {
          throw new SnmpOperationException(decodedStrings[1], e);
        }
        LinkedList pending = new LinkedList();
        pending.add(vbl);

        /* process each list of variables */
        for (; pending.size() > 0; ) {
          vbl = (VarBindList) pending.removeFirst();
          SnmpResponse response = set(vbl);
          if (response.hasError()) {
            if ((response.getErrorStatus() == SnmpErrorStatus.TOOBIG) && (vbl.size() > 1)) {
              /* split into two lists */
              try {
                VarBindList vbl2 = new VarBindList();
                for (int i = vbl.size() / 2; vbl.size() > i; ) {
                  vbl2.addVarBind(vbl.varbindAt(i));
                  vbl.removeVarBindAt(i);
                  if (abortRequested) {
                    break;
                  }
                }
                pending.addFirst(vbl2);
                pending.addFirst(vbl);
                if (abortRequested) {
                  break;
                } else {
                  continue;
                }
              } catch (ExceptionInvalidIndex e) {
                throw new SnmpOperationException(decodedStrings[2], response, e);
              }
            }
            throw new SnmpOperationException(decodedStrings[3], response);
          }
          if (abortRequested) {
            break;
          }
        }
    }

    /**
     * Recursive algorithm used to create VarBindList from Map parameter.
     * This method handles Map objects recursively.
     */
    private void addVarBindsRecursive(AsnObjectIdentifier oid,
    		MibNode node,
    		Map values,
    		VarBindList vbl)
            throws ExceptionUnknownMibName {
        boolean fullName = node != null;
        int [] rootOid = oid == null ? new int [] {} : oid.getOidValue();
        for (Iterator iter = values.entrySet().iterator(); iter.hasNext(); ) {
          Map.Entry entry = (Map.Entry) iter.next();
          String name = (String) entry.getKey();
          /* get the MibObjectName from the object name */

          MibObjectName mon = fullName ? (new MibObjectName(node, name, null)) :
        	  (new MibObjectName(oid, name, null));

          /* add recursively to support structures (of unlimited size) */
          Object value = entry.getValue();
          if (value instanceof Map) {
            addVarBindsRecursive(MibObjectName.getOid(mon), MibObjectName.getNode(mon), (Map) value, vbl);
          } else {
            /* add a new variable to the list */
            AsnObject asnObject = AsnMibConversionHelper.convertFromJavaToAsn(value, MibObjectName.getNode(mon));
            vbl.addVarBind(new VarBind(MibObjectName.getOid(mon), asnObject));
          }
          if (abortRequested) {
            break;
          }
        }
    }

    /**
     * Gets the value of an MIB variable.
     * @param name the object name alphanumeric format
     * @return an object with Java representation of SNMP data object
     * @throws SnmpOperationException
     */
    public Object get(String name)
    	throws SnmpOperationException {
	  Set set = new HashSet();
	  set.add(name);
	  return get(set).get(name);
    }

    /**
     * Gets the value of several mib variables at the same time.
     * @param set a Set containing the object names alphanumeric format
     * @return a MibMap containing the objects names and values by means of
     * alphanumeric format
     * @throws SnmpOperationException
     */
    public MibMap get(Set set)
            throws SnmpOperationException {
      MibNode node = MibNode.getRoot();
      List scalarMibObjs = new ArrayList();

      List tableMibObjs = new ArrayList();

      /* Create MibObjectName objs for each requested var */
      try {
        for (Iterator iter = set.iterator(); iter.hasNext();) {
          String name = (String) iter.next();
          MibObjectName mibObj = new MibObjectName(node, name, null);
          if (MibObjectName.isPartial(mibObj)) {
            tableMibObjs.add(mibObj);
          } else {
            scalarMibObjs.add(mibObj);
          }
          if (abortRequested) {
            break;
          }
        }
      } catch (ExceptionUnknownMibName e) {
        throw new SnmpOperationException(decodedStrings[9], e);
      }

      /* Fetch values for scalar objects */
      MibMap rc = new MibMap();
      fetchValues(rc, scalarMibObjs, 0, scalarMibObjs.size());

      Collections.sort(tableMibObjs);
      VarBindList varbinds = createNullVarBinds(tableMibObjs, 0, tableMibObjs.size());
      try {
        for (Enumeration e = varbinds.varbinds(); e.hasMoreElements();) {
          VarBind vb = (VarBind) e.nextElement();
          vb.setName(vb.getOidName().getStringValue());

          if (abortRequested) {
            break;
          }
        }
      } catch (ExceptionUnknownMibName e) {
        throw new SnmpOperationException(decodedStrings[10], e);
      } catch (ExceptionInvalidArgument e2) {
          throw new SnmpOperationException(decodedStrings[7], e2);
      } catch (ExceptionNoValue e3) {
          throw new SnmpOperationException(decodedStrings[8], e3);
      }
      walkSubtree(rc, varbinds, tableMibObjs, tableMibObjs.size());
      if (AsnObject.abortRequested) {
        abortRequested = !abortRequested;
      }
      return rc;
    }

    /**
     * Create a VarBindList consisting of names from List argument. All VarBind entries
     * in the VarBindList are then initialized to a null value
     */
    private VarBindList createNullVarBinds(List list, int offset, int end) {
    	VarBindList varbinds = new VarBindList();
        AsnNull nullObj = new AsnNull();
        for (int i = 0; i < end; i++) {
          MibObjectName mibObj = (MibObjectName)list.get(offset + i);
          varbinds.addVarBind(new VarBind(MibObjectName.getOid(mibObj), nullObj));
          if (abortRequested) {
            break;
          }
        }
        return varbinds;
    }


    /**
     * Perform an SNMP get request for the given range of the list.  The
     * first time it is called it is used to get a list of scalar values.
     * If the response contains a TooBig error, then it divides the list in
     * two and recursively calls fetchValues() again for each half.  Any
     * other error is thrown.
     */
    private void fetchValues(Map valueMap,
    		List list,
    		int start,
    		int length)
            throws SnmpOperationException {
      if (length == 0) {
        return;
      }

      /* create varbindlist from list values */
      VarBindList vbl = createNullVarBinds(list, start, length);

      SnmpResponse response = get(vbl);

      if (response.hasError()) {
        if ((response.getErrorStatus() == SnmpErrorStatus.TOOBIG) && (vbl.size() > 1)) {
          /* tooBig Error, divide into two calls */
          int half = length / 2;

          fetchValues(valueMap, list, start, half);
          fetchValues(valueMap, list, start+half, length-half);
          return;
        } else {
          throw new SnmpOperationException(decodedStrings[0], response);
        }
      }
      for (Enumeration e = response.getVarBindList().varbinds(); e.hasMoreElements(); start++) {
        VarBind varbind = (VarBind) e.nextElement();
        MibObjectName mibObj = (MibObjectName)list.get(start);
        AsnObject asnObject = varbind.getAsnObject();
        Object o = AsnMibConversionHelper.convertFromAsnToJava(asnObject, MibObjectName.getNode(mibObj));
        valueMap.put(MibObjectName.getName(mibObj), o);

        if (abortRequested) {
          break;
        }
      }
    }


    /**
     * Walks the given subtree.
     */
    private void walkSubtree(Map valueMap,
    		VarBindList varbinds,
    		List mibObjList,
    		int size)
        throws SnmpOperationException {
      SnmpResponse response = null;

      try {
        for (; size > 0;) {
          response = getNext(varbinds);
          if (response.hasError()) {
            if ((response.getErrorStatus() == SnmpErrorStatus.TOOBIG) && (varbinds.size() > 1)) {
              /* tooBig Error, divide into two calls */
              int half = size / 2;
              VarBindList firstHalf = new VarBindList();
              VarBindList secondHalf = new VarBindList();
              for (int i = 0; i < size; i++) {
                (i < half ? firstHalf : secondHalf).addVarBind(varbinds.varbindAt(i));
              }

              walkSubtree(valueMap, firstHalf, new ArrayList(mibObjList.subList(0, half)), half);
              walkSubtree(valueMap, secondHalf, new ArrayList(mibObjList.subList(half, size)), size-half);
              return;
            } else {
              int errorStatus = response.getErrorStatus();
              if (errorStatus == SnmpErrorStatus.NOSUCHNAME) {
                /* remove the offending varbind and all following ones */
                int offset = response.getErrorIndex() - 1;
                for (; offset < size; ) {
                  mibObjList.remove(offset);
                  varbinds.removeVarBindAt(offset);
                  size--;

                  if (abortRequested) {
                    break;
                  }
                }
                /* resend request */

                if (!abortRequested) {
                  continue;
                }
              }
              throw new SnmpOperationException(decodedStrings[5], response);
            }
          }
          /* process this response */
          size = handleWalkResponse(valueMap, response.getVarBindList(), mibObjList, size);

          /* prepare for next iteration */

          varbinds = new VarBindList();
          VarBindList respVarbinds = response.getVarBindList();
          for (int i = 0; i < size; i++) {
            AsnObjectIdentifier oid = respVarbinds.varbindAt(i).getOidName();
            varbinds.addVarBind(new VarBind(oid, new AsnNull()));

            if (abortRequested) {
              break;
            }
          }
          if (abortRequested) {
            return;
          }
        }
      } catch (ExceptionInvalidIndex e) {
        throw new SnmpOperationException(decodedStrings[4], response, e);
      } catch (ExceptionNoValue e) {
          throw new SnmpOperationException(decodedStrings[6], response, e);
      }
      return;
    }


    /**
     * Process the SNMP response.  Returns the number of MibObjectName objects
     * that need to be processed in the next iteration.
     */
    private int handleWalkResponse(Map valueMap,
    		VarBindList respVarbinds,
    		List mibObjList,
    		int size)
    		throws ExceptionInvalidIndex, ExceptionNoValue {
      if (size == 0) {
          return 0;
        }
      /* remove any indexes that don't match */
      LinkedList toBeRemovedList = new LinkedList();

      int count = 0;
      for (Enumeration e = respVarbinds.varbinds(); (e.hasMoreElements()) && (count < size); ) {
        VarBind vb = (VarBind) e.nextElement();
        MibObjectName mibObjOrig = (MibObjectName)mibObjList.get(count++);
        AsnObjectIdentifier mibObjReply = vb.getOidName();

        /* Used to check if this is really a valid index */
        String suffix = MibObjectName.formatSuffix(mibObjOrig, mibObjReply);
        if (suffix == null) {
          /* mibObj doesn't look like the one we sent */
          toBeRemovedList.addFirst(new Integer(count - 1));
        } else {
          String key = MibObjectName.getName(mibObjOrig).replaceAll(decodedStrings[11], "");
          if (suffix.charAt(0) != '[') {
            key = key + '.';
          }
          key = key + suffix;
          AsnObject asnObject = vb.getAsnObject();

          Object o = AsnMibConversionHelper.convertFromAsnToJava(asnObject, findChildNode(MibObjectName.getNode(mibObjOrig), suffix));
          valueMap.put(key, o);

        }
        if (abortRequested) {
          break;
        }
      }
      /* now remove the bad entries here */
        while (toBeRemovedList.size() > 0) {
          Integer index = (Integer) toBeRemovedList.removeFirst();
          respVarbinds.removeVarBindAt(index.intValue());
          mibObjList.remove(index.intValue());
          size--;
          if (abortRequested) {
            break;
          }
        }
        return size;
    }

    private MibNode findChildNode(MibNode n, String suffix)
    {
        int indexStart = suffix.indexOf('[');
        if (indexStart != -1) {
            suffix = suffix.substring(0, indexStart);
        }
        
        if (suffix == null || suffix.length() == 0) {
            return n;
        }
        
        n = n.findChild(suffix);
        return n;
    }
    
 	private static String xorDecode(char[] s) {
	    char[] b = s;
	    for (int i = 0, n=b.length; i < n; i++)
	      b[i] = (char) (b[i] ^ "$![O|".charAt(i%5));
	    return new String(b).intern();
	  }
	  
	  private static char[] toCharBuffer(String s) {
	  	// a single-character string gets an extra XOR
	  	char[] buffer = s.toCharArray();
	  	if (buffer.length == 1) {
	  		buffer[0] ^= 0x7c;    	
	  	}
	  	return buffer;
	  }
}
