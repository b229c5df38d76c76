package com.valtarex.protocols.snmp;

/**
 * The enumeration of the various error status's that Snmp can return.
 */
public class SnmpErrorStatus {

    /**
     * No error occurred.
     */
	public static final int NOERROR = 0;

    /**
     * The size of the data in the PDU exceeds implementation
     * specific limitations
     */
	public static final int TOOBIG = 1;
	
	/**
	 * The name of the variable bound in the VarBindList does not
	 * exist or is not available
	 */
	public static final int NOSUCHNAME = 2;
	
	/**
	 * An attempt was made to SET an object whose value is outside
	 * the allowable range. Also an attempt was made to set a field
	 * with ana Object Identifier having a malformed or invalid syntax
	 */
	public static final int BADVALUE = 3;
	
	/**
	 * An attempt was made to change a read-only varible.
	 */
	public static final int READONLY = 4;
	
	/**
	 * An error occured which did not fit into any of the previous
	 * categories.
	 */
	public static final int GENERR = 5;
	
	public static final int NOACCESS = 6;

    /**
     * A non-SNMP definition indicating that a valid Response was not
     * received by the Snmp device before timing out
     */
	public static final int TIMEOUT = 100;
	
    /**
     * A non-SNMP definition indicating that the request dispatcher
     * thread could not be started or has been shut down.
     */
	public static final int NORESOURCE = 101;
	
	private static final String [] messages = {
		"General error", // 0
		"No access", // 1
		"Too big", // 2
		"Unknown error", // 3
		"Timeout", // 4
		"No resource", // 5
		"No such name", // 6
		"Read only", // 7
		"No error", // 8
		"Bad value" // 9
	};

	public static String getErrorStatusMessage(int status) {
		switch (status) {
			case SnmpErrorStatus.TIMEOUT:
				return messages[4]; 
			case SnmpErrorStatus.TOOBIG:
				return messages[2]; 
			case SnmpErrorStatus.NOSUCHNAME:
				return messages[6]; 
			case SnmpErrorStatus.BADVALUE:
				return messages[9]; 
			case SnmpErrorStatus.READONLY:
				return messages[7]; 
			case SnmpErrorStatus.GENERR:
				return messages[0]; 
			case SnmpErrorStatus.NOACCESS:
				return messages[1]; 
			case SnmpErrorStatus.NORESOURCE:
				return messages[5]; 
			case SnmpErrorStatus.NOERROR:
				return messages[8]; 
			default:
				return messages[3]; 
		}
	}
	
    private static char[] toCharsXor(String string)
    {
        char[] buffer = string.toCharArray();
        if (buffer.length == 1)
        {
            buffer[0] ^= 'D';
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
                    mask = 'Q';
                    break;
                case 1:
                    mask = 'm';
                    break;
                case 2:
                    mask = 'f';
                    break;
                case 3:
                    mask = 3;
                    break;
                default:
                    mask = 'D';
                    break;
            }
            buffer[i] = (char) (buffer[i] ^ mask);
        }
        return new String(buffer).intern();
    }

}
