package com.valtarex.protocols.snmp;

import com.valtarex.lib.exceptions.ExceptionNoValue;

/**
 * An exception class that has been derived from the base exception class,
 * in order to hold certain specific error values,that are associated with
 * a certain SNMP exception.
 */
public class SnmpOperationException extends Exception 
{
    private SnmpResponse m_response;
    
    public static boolean skipFlag = false;
    private static final String[] messages = {
        ": ", // 0
        " - ", // 1
        ", variable ", // 2
        xorToString(toCharsXor("")),
        " (no OID)", // 4
        "; error status ", // 5
        ", error index ", // 6
        xorToString(toCharsXor("")),
        "none", // 8
        "none", // 9
        xorToString(toCharsXor(""))
    };
    
    /**
     * SnmpOperationException constructor
     * @param s - A java.lang.String that represents the message string
     * to be associated with the exception object
     * @param t - A java.lang.Throwable, the cause
     */
	public SnmpOperationException(String s,Throwable t)
    {
		super(buildMessage(s, null, t), t);
	}

    /**
     * SnmpOperationException constructor
     * @param s - A java.lang.String that represents the message string
     * to be associated with the exception object.
     * @param response - A SnmpResponse object.
     * @param t - A java.lang.Throwable, the cause
     */
	public SnmpOperationException(String s, SnmpResponse response, Throwable t)
    {
		super(buildMessage(s, response, t), t);
		m_response = response;
	}

    /**
     * SnmpOperationException constructor
     * @param s - A java.lang.String that represents the message string
     * to be associated with the exception object.
     * @param response - A SnmpResponse object.
     */
	public SnmpOperationException(String s, SnmpResponse response)
    {
		super(buildMessage(s, response, null));
		m_response = response;
	}
    
    /**
     * Returns the SnmpResponse object
     * @return a SnmpResponse object
     */
	public SnmpResponse getSnmpResponse()
    {
		return m_response;
    }
	
    /**
     * Returns the complete java.lang.String that represents the
     * exception message associated with the exception 
     * @return a java.lang.String
     */
   private static String buildMessage(String s, SnmpResponse response, Throwable t)
    {
        String detail = "";
        if (t != null)
        {
            detail = messages[1]
                + t.getClass().getName()
                + messages[0]
                + t.getMessage();
        }
        String responseDetail = "";
        if (response != null)
        {
            String varBindInfo = messages[3];
            int index = response.getErrorIndex();
            VarBindList vbl = response.getVarBindList();
            if(vbl == null)
            { 
                varBindInfo = messages[9];
            }
            else
            {
                VarBind varbind = null;
                try {
                    varbind = vbl.varbindAt(index - 1);
                }
                catch (ExceptionInvalidIndex eii) {
                    // varbind stays null
                }
                if (varbind == null)
                {
                    varBindInfo = messages[8];
                }
                else
                {
                    varBindInfo = varbind.getName();
                    try {
                        AsnObjectIdentifier oid = varbind.getOidName();
                        varBindInfo += " (" + oid.getStringValue() + ")";
                    }
                    catch (ExceptionNoValue nve) {
                        varBindInfo += messages[4];
                    }
                }
            }
            responseDetail = messages[5] + response.getErrorStatus()
                + messages[6] + index + messages[2] + varBindInfo;
        }
        return messages[7] + s + messages[10] + detail + responseDetail;
    }

    private static char[] toCharsXor(String string)
    {
        char[] buffer = string.toCharArray();
        if (buffer.length == 1)
        {
            buffer[0] ^= '%';
        }
        return buffer;
    }

    private static String xorToString(char[] buffer)
    {
        for (int i = 0, n = buffer.length; i < n; i++)
        {
            int mask;
            switch (i % 5)
            {
                case 0:
                    mask = 'L';
                    break;
                case 1:
                    mask = '\b';
                    break;
                case 2:
                    mask = '%';
                    break;
                case 3:
                    mask = 'M';
                    break;
                default:
                    mask = '%';
                    break;
            }
            buffer[i] = (char) (buffer[i] ^ mask);
        }
        return new String(buffer).intern();
    }

}
