package com.valtarex.protocols.asmp;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;
import com.valtarex.protocols.snmp.SnmpRequest;
import com.valtarex.protocols.snmp.VarBind;
import com.valtarex.protocols.snmp.VarBindList;

/**
 * A convenience class for executing common SNMP operations over ASMP.
 */
public class AsmpSnmpHelper
{

  private AsmpSnmpHelper()
  {
    // no public construction
  }

  /**
   * snmpget method.
   *
   * @param varBindList
   *                The varbindlist
   * @param session
   *                the session object to make the request
   *
   * @return an AsmpSnmpResponse object
   */
  public static AsmpSnmpResponse get(VarBindList varBindList, ThreadAsmpSession session)
  {
    // SNMP get request PDU type
    return send(varBindList, session, 160);
  }

  /**
   * snmpget method.
   *
   * @param varBind
   *                the varbind
   * @param session
   *                 the session object to make the request
   * @return an AsmpSnmpResponse object
   */
  public static AsmpSnmpResponse get(VarBind varBind, ThreadAsmpSession session)
  {
    VarBindList varBindList = new VarBindList();
    varBindList.addVarBind(varBind);
    return get(varBindList, session);
  }

  /**
   * snmpget-next method.
   *
   * @param varBindList
   *                the varbindlist
   * @param session
   *                the session object to make the request
   * @return an AsmpSnmpResponse object
   */
  public static AsmpSnmpResponse getNext(VarBindList varBindList, ThreadAsmpSession session)
  {
    // SNMP get-next request PDU type
    return send(varBindList, session, 161);
  }

  /**
   * snmpget-next method.
   *
   * @param varBind
   *                the varbind
   * @param session
   *                the session object to make the request
   *
   * @return an AsmpSnmpResponse object
   */
  public static AsmpSnmpResponse getNext(VarBind varBind, ThreadAsmpSession session)
  {
    VarBindList varBindList = new VarBindList();
    varBindList.addVarBind(varBind);
    return getNext(varBindList, session);
  }

  /**
   * snmpset method.
   *
   * @param varBindList
   *                the varbindlist
   * @param session
   *                the session object to make the request
   *
   * @return an AsmpSnmpResponse object
   */
  public static AsmpSnmpResponse set(VarBindList varBindList, ThreadAsmpSession session)
  {
    // SNMP set request PDU type
    return send(varBindList, session, 163);
  }

  /**
   * snmpset method.
   *
   * @param varBind
   *                the varbind
   * @param session
   *                the session object to make the request
   *
   * @return an AsmpSnmpResponse object
   */
  public static AsmpSnmpResponse set(VarBind varBind, ThreadAsmpSession session)
  {
    VarBindList varBindList = new VarBindList();
    varBindList.addVarBind(varBind);
    return send(varBindList, session, 163);
  }

  /**
   * A common routine for sending snmp get/get-next/set operations over ASMP.
   *
   * @param varBindList
   *                list of varbinds of interest
   * @param session
   *                the session object to make the request
   * @param type
   *                the one of get, get-next, or set
   *
   * @return the response
   */
  private static AsmpSnmpResponse send(VarBindList varBindList, ThreadAsmpSession session,
      int type)
  {
    SnmpRequest request = null;
    try
    {

      request = new SnmpRequest(varBindList, null, null, type, 0 ,0);

      int result = session.snmpRequest(request);
      VarBindList list = null;

      if (request.isResponseAvailable())
        list = request.getVarBindList();

      return new AsmpSnmpResponse(list, result, request.getErrorIndex());

    }
    catch (ExceptionRequestFailed e)
    {
      Trace.logError(messages[0], messages[1], e);
      return new AsmpSnmpResponse(null, AsmpErrorStatus.REQUEST_TIMEOUT, request.getErrorIndex());
    }
  }

  private final static String[] messages     = {
                                                 decodeString(decodeChars("")),
                                                 decodeString(decodeChars(""))
                                                   };

  private static char[] decodeChars(String s)
  {
      char ac[] = s.toCharArray();
      if(ac.length < 2)
          ac[0] ^= 0x58;
      return ac;
  }

  private static String decodeString(char ac[])
  {
      char ac1[] = ac;
      int i = ac1.length;
      for(int j = 0; j < i; j++)
      {
          char c = ac1[j];
          int k;
          switch(j % 5)
          {
          case 0:
              k = 98;
              break;

          case 1:
              k = 88;
              break;

          case 2:
              k = 20;
              break;

          case 3:
              k = 58;
              break;

          default:
              k = 88;
              break;
          }
          ac1[j] = (char)(c ^ k);
      }

      return (new String(ac1)).intern();
  }
}
