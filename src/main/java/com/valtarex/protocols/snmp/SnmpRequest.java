package com.valtarex.protocols.snmp;

import java.net.InetAddress;

/**
 * SNMP requests are encapsulated in a SnmpRequest object and are queued by an SnmpRequestDispatcher thread
 * for servicing.  SnmpRequests contain the SNMP parameters like community string, timeout, and VarBindList. 
 */
public class SnmpRequest 
{
		
	protected InetAddress m_addr;
	protected String m_szCommunity;
	protected int m_nTimeout;
	protected int m_nRetries;
	protected VarBindList m_vblist;
	
	// Request types are GetRequest or SetRequest
	protected int m_nRequestType;
	
	// Each request is assigned an id taken from a shared counter.
	protected int m_nRequestId;
	private static int requestIdCounter = 0; 
	
	// Snmp Response information, including error codes and the return VarBindList
	protected int m_nErrorStatus;
	protected int m_nErrorIndex;
	protected boolean m_bResponse;
		
	protected String m_szUsername = null; // used for v3

	private static final String[] messages = {
	        "No error", // 0
	        "Bad value at index ", // 1
	        "No such name at index ", // 2
	        "General error at index ", // 3
	        "Timeout", // 4
	        "Read only at index ", // 5
	        "No resource", // 6
	        "Unknown error at index ", // 7
	        "Too big" // 8
	};

    /**
     * SnmpRequest constructor
     * @param vblist - Object Identifier and the value
     * @param addr - IP address of the target machine
     * @param szCommunity - Community string
     * @param nRequestType - Get or Set request
     * @param nTimeout - Time out value
     * @param nRetries - Retry count
     */    
    public SnmpRequest(VarBindList vblist, InetAddress addr, String szCommunity, int nRequestType, int nTimeout, int nRetries)  
	{
		m_addr = addr;
		m_vblist = vblist;
		m_szCommunity = szCommunity;
		m_nTimeout = nTimeout;
		m_nRetries = nRetries;
		
		m_nRequestType = nRequestType;
		m_nRequestId = nextRequestId();
		
		m_nErrorStatus = SnmpErrorStatus.NOERROR;
		m_nErrorIndex = 0;
		m_bResponse = false;
	}
	
    ///////////////////////////////////////////////////////////////////
    // Response

	/**
	 * Get the error status
	 * @return error status
	 */
	public int getErrorStatus() 
	{
		return m_nErrorStatus;
	}

	/**
	 * Get the error status message
	 * @return error status message
	 */
	public String getErrorStatusMessage()
	{
	    switch (m_nErrorStatus)
	    {
	        case SnmpErrorStatus.NOERROR:
	            return messages[0];
	        case SnmpErrorStatus.TOOBIG:
	            return messages[8];
	        case SnmpErrorStatus.NOSUCHNAME:
	            return messages[2] + m_nErrorIndex;
	        case SnmpErrorStatus.BADVALUE:
	        	return messages[1] + m_nErrorIndex;
	        case SnmpErrorStatus.READONLY:
	        	return messages[5] + m_nErrorIndex;
	        case SnmpErrorStatus.GENERR:
	        	return messages[3] + m_nErrorIndex;
	        case SnmpErrorStatus.TIMEOUT:
     	        return messages[4];
	        case SnmpErrorStatus.NORESOURCE:
	        	return messages[6];
	        default:
	        	return messages[7] + m_nErrorIndex;
	    }
	}
	
    /**
     * Set the error status
     * @param nErrorStatus - the error status to be set 
     */
	public void setErrorStatus(int nErrorStatus)
	{
		m_nErrorStatus = nErrorStatus;
	}
    
    /**
     * Returns error index
     * @return error index 
     */
	public int getErrorIndex()
	{
		return m_nErrorIndex;
	}
	
	/**
	 * Sets error index
	 * @param nErrorStatus - the error index 
	 */
	public void setErrorIndex(int nErrorStatus)
	{
		m_nErrorIndex = nErrorStatus;
	}

	/**
	 * Return a VarBindList object - made up of object identifiers and the 
	 * corresponding values
	 * @return VarBindList list  
	 */
	public VarBindList getVarBindList()
	{
		return m_vblist;
	}
	
	/**
	 * Return a community string used by the SNMP request
	 * @return community string
	 */
	public String getCommunity()
	{
		return m_szCommunity;
	}
	
	/**
	 * Return the IP address of the remote SNMP agent
	 * @return IP address
	 */
	public InetAddress getAddress()
	{
		return m_addr;
	}

    /**
     * Returns the request id.
     * @return request id
     */
	public int getRequestId()
	{
		return m_nRequestId;
	}

    /**
     * Returns the request type - Get or Set
     * @return request type
     */
	public int getRequestType()
	{
		return m_nRequestType;
	}
	
	/**
	 * Sets the request type
	 * @param nRequestType - Get or Set request
	 */
	public void setRequestType(int nRequestType)
	{
		m_nRequestType = nRequestType;
	}
	
	/**
	 * Returns the timeout value set
	 * @return timeout value
	 */
	public int getTimeout()
	{
		return m_nTimeout;
	}
	
    /**
     * Returns the retry count
     * @return retry count
     */
	public int getRetries()
	{
		return m_nRetries;
	}

    /**
     * Sets a new VarBindList
     * @param vblist - VarBindList list
     */
	public void setNewVarBindList(VarBindList vblist)
	{
		// Reset the request id and error status and index
		m_nRequestId = nextRequestId();
		m_nErrorStatus = SnmpErrorStatus.NOERROR;
		m_nErrorIndex = 0;
		m_bResponse = false;
		m_vblist = vblist;
	}

    /**
     * Stores the received response
     * @param resp
     */
	public void setResponse(GetResponse resp)
	{
		m_nErrorStatus = resp.getErrorStatus();
		m_nErrorIndex = resp.getErrorIndex();
		m_vblist = resp.getVarBindList();
		
		m_bResponse = true;
	}
	
	/**
	 * Check if the response is available
	 * @return true if response is available else return false
	 */
	public boolean isResponseAvailable()
	{
		return m_bResponse;
	}
	
	/**
	 * @return username V3
     * gets the v3 username
	 */
	public String getUsername()
	{
		return m_szUsername;
	}
    
    /**
     * @param username
     * sets the v3 username
     */
	public void setUsername(String username)
	{
		m_szUsername = username;
	}
	
	// Returns the next request id from the shared counter.
	private static synchronized int nextRequestId()
	{
		return requestIdCounter++;
	}
	private static char[] toCharsXor(String pString)
    {
        char [] cArray = pString.toCharArray();
        if (cArray.length == 1)
        {
            int mask = '!';
            cArray[0] = (char) (cArray[0] ^ mask);
        }
        return cArray;
    }

    private static String xorToString(char[] pC)
    {
        for (int i = 0, len = pC.length; i < len; i++)
        {
            char c = pC[i];
            int mask;
            int state = (i % 5);
            switch (state)
            {
                case 0:
                    mask = 'L';
                    break;
                case 1:
                    mask = 0x0c;
                    break;
                case 2:
                    mask = 0x12;
                    break;
                case 3:
                    mask = '_';
                    break;
                default:
                    mask = 0x21;
                    break;
            }
            pC[i] = (char) (c ^ mask);
        }

        return new String(pC).intern();
    }

}
