package com.valtarex.protocols.snmp;

import java.net.InetAddress;

/**
 * This class is used to hold information about the remote SNMP agent and allows the API users 
 * to query or set parameters like timeout, retry count,community string,write community
 * and returns the IP address of the target machine. 
 */
public class SnmpPeer {

	private static final int defaultPort;

    static {
        defaultPort = Integer.parseInt(System.getProperty("valtarex.snmp.timeout",
                Integer.toString(8000)));
    }

	/**
	 * default retry count. Used during SNMP retry operation.
	 */
	public static final int DEFAULT_RETRIES = Integer.parseInt(System.getProperty("valtarex.snmp.retries",Integer.toString(2)));
	
	/**
	 * Default community string.
	 */
	public static final String DEFAULT_COMMUNITY = System.getProperty("valtarex.snmp.community", "public");

	private int timeout = defaultPort;
	private int retryCount = DEFAULT_RETRIES;
	private String community = DEFAULT_COMMUNITY;
    private String writeCommunity = null;
	private InetAddress address;
	private SnmpPeer.enumSNMPversion snmpVersion  = SnmpPeer.enumSNMPversion.v1;
	private SnmpPeer.enumSNMPv3SecurityLevel v3SecurityLevel;        
	private String v3UserName;
	private String v3SecurityName;
	private String v3AuthPassword;
	private String v3PrivPassword;
	private SnmpPeer.enumSNMPv3AuthType v3AuthType;
	private SnmpPeer.enumSNMPv3PrivType v3PrivType;

    /**
     * Constructor used to initialize the target machines IP address
     * @param address IP address of the remote SNMP agent
     */
	public SnmpPeer(InetAddress address)
	{
		this.address = address;
	}
    
    /**
     * gets the timeout.
     * @return timeout
     */
	public int getTimeout()
    {
		return timeout;
    }
    
    /**
     * sets the timeout.
     * @param timeout timeout
     */
	public void setTimeout(int timeout)
	{
		this.timeout = timeout;
	}
    
    /**
     * gets the retry count.
     * @return retry count
     */
	public int getRetryCount()
	{
		return retryCount;
	}
    
    /**
     * sets the retry count.
     * @param retryCount retry count
     */
	public void setRetryCount(int retryCount)
	{
		this.retryCount = retryCount;
	}
    
    /**
     * gets the community string.
     * @return community string
     */
	public String getCommunity()
	{
		return community;
	}
    
    /**
     * sets the community string.
     * @param community community string
     */
	public void setCommunity(String community)
	{
		this.community = community;
	}

    /**
     * gets the write community string, falling back to the community string
     * when none is set.
     * @return write community string
     */
	public String getWriteCommunity()
    {
        if (writeCommunity != null)
        {
            return writeCommunity;
        }
		return community;
	}
    
    /**
     * sets the write community string.
     * @param writeCommunity write community string
     */
	public void setWriteCommunity(String writeCommunity)
	{
		this.writeCommunity = writeCommunity;
	}
    
    /**
     * gets an address. Used to get the IP address of the remote 
     * SNMP agent.
     * @return address the IP address of the remote SNMP agent
     */
	public InetAddress getAddress()
	{
		return address;
	}
    
    /**
     * sets an address. Used to set the IP address of the remote 
     * SNMP agent.
     * @param address IP address of the remote SNMP agent
     */
	public void setAddress(InetAddress address)
	{
		this.address = address;
	}

	/**
	 * gets the v3 security level.
	 * @return enumSNMPv3SecurityLevel
	 */
	public SnmpPeer.enumSNMPv3SecurityLevel getV3SecurityLevel() 
	{
		return v3SecurityLevel;
	}

    /**
    * sets the v3 security level.
    * @param secLevel - enumSNMPv3SecurityLevel
    */
	public void setV3SecurityLevel(SnmpPeer.enumSNMPv3SecurityLevel secLevel) 
	{
		this.v3SecurityLevel = secLevel;
	}


	/**
	 * @return V3UserName
     * get v3 user name
	 */
	public String getV3UserName() 
	{
		return v3UserName;
	}

	/**
	 * @param userName
     * set v3 user name
	 */
	public void setV3UserName(String userName) 
	{
		this.v3UserName = userName;
	}

	/**
	 * @return v3SecurityName
	 */
	public String getV3SecurityName() 
	{
		return v3SecurityName;
	}

	/**
	 * @param securityName
     * set v3 security name
	 */
	public void setV3SecurityName(String securityName) 
	{
		this.v3SecurityName = securityName;
	}

	/**
	 * @return retrieved v3 auth password.
	 */
	public String getV3AuthPassword() 
	{
		return v3AuthPassword;
	}

	/**
	 * @param authPassword
     * set v3 auth password
	 */
	public void setV3AuthPassword(String authPassword) 
	{
		this.v3AuthPassword = authPassword;
	}


	/**
	 * @return String - v3 PrivPassword 
     * get v3 PrivPassword 
	 */
	public String getV3PrivPassword() 
	{
		return v3PrivPassword;
	}

	/**
	 * @param privPassword
     * set v3 priv password
	 */
	public void setV3PrivPassword(String privPassword) 
	{
		this.v3PrivPassword = privPassword;
	}

	/**
	 * @return AuthType
     * gets v3 auth type
	 */
	public SnmpPeer.enumSNMPv3AuthType getV3AuthType() 
	{
		return v3AuthType;
	}

	/**
	 * @param authType
     * set the v3 auth type
	 */
	public void setV3AuthType(SnmpPeer.enumSNMPv3AuthType authType) 
	{
		this.v3AuthType = authType;
	}

	/**
	 * 
	 * @return gets the target machines SNMP version
	 */
	public SnmpPeer.enumSNMPversion getSnmpVersion() 
	{
		return snmpVersion;
	}

	/**
	 *
	 * @param snmpVersion
     * Specifies the snmp version number
	 */
	public void setSnmpVersion(SnmpPeer.enumSNMPversion snmpVersion) 
	{
		this.snmpVersion = snmpVersion;
	}

    /**
     * gets the v3 priv type
     * @return v3 priv type
     */
	public enumSNMPv3PrivType getV3PrivType()
	{
		return v3PrivType;
	}

    /**
     * sets the v3 priv type
     * @param privType v3 priv type
     */
	public void setV3PrivType(enumSNMPv3PrivType privType)
	{
		this.v3PrivType = privType;
	}

    /**
     * SNMP versions.
     */
    public enum enumSNMPversion
    {
        v1, v2c, v3
    }

    /**
     * SNMPv3 security levels.
     */
    public enum enumSNMPv3SecurityLevel
    {
        noAuthNoPriv, authNoPriv, authPriv
    }

    /**
     * SNMPv3 authentication protocols.
     */
    public enum enumSNMPv3AuthType
    {
        MD5, SHA
    }

    /**
     * SNMPv3 privacy protocols, with their names.
     */
    public enum enumSNMPv3PrivType
    {
        DES("DES"), AES_128("AES128"), AES_192("AES192"), AES_256("AES256");

        private final String value;

        enumSNMPv3PrivType(String value)
        {
            this.value = value;
        }

        public String getValue()
        {
            return value;
        }
    }

    private static char[] toCharsXor(String string)
    {
        char[] buffer = string.toCharArray();
        if (buffer.length == 1)
        {
            buffer[0] ^= 'S';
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
                    mask = '&';
                    break;
                case 1:
                    mask = 'o';
                    break;
                case 2:
                    mask = '%';
                    break;
                case 3:
                    mask = '[';
                    break;
                default:
                    mask = 'S';
                    break;
            }
            buffer[i] = (char) (buffer[i] ^ mask);
        }
        return new String(buffer).intern();
    }

}
