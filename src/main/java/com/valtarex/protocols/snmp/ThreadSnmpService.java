package com.valtarex.protocols.snmp;

import java.net.DatagramSocket;
import java.net.SocketException;

/**
 * SNMP handling class.
 * Manages the one socket to send all probes to remote targets
 * and listen for the replies.
 * 
 * A singleton class.
 */
public class ThreadSnmpService 
{
    /** default port used by trap */
    public static final int SNMP_TRAP_PORT = 162;

    /** default SNMP request port */
    public static final int SNMP_REQUEST_PORT = 161;

    public static final int MAX_DATAGRAM = 8192;

    /**
     * Timeout in milliseconds, read from a system property; 1000 when unset.
     */
    private static final String timeoutProperty = System.getProperty("valtarex.snmp.service.timeout");
    private static final long timeoutMillis = timeoutProperty !=null ? Long.parseLong(timeoutProperty) : 1000L;

    // Singleton pattern.
    private static ThreadSnmpService instance = new ThreadSnmpService();

    // The thread which manages a single socket with which to
    // tx probes and rx them.
    private static SnmpRequestDispatcher thread;

    // The socket to tx probes and rx replies with
    private static DatagramSocket socket;
    
    
    /**
     * Returns the singleton instance of this class.
     * 
     * @return the single instance of the <code>SnmpService</code> class.
     */
    public static ThreadSnmpService getInstance() 
    {
        return instance;
    }
    
	/**
	 * Prevent this class being instantiated from outside.
	 */
	private ThreadSnmpService() 
    {
	}

    /**
     * Constructs the objects and starts the internal threads.
     * 
     * @throws SocketException
     *             when a socket network exception occurs.
     */
    public static synchronized void startup()
            throws SocketException
    {
        try
        {
            if (thread == null) 
            {	            
                thread = new SnmpRequestDispatcher(null);
            }
        }
        catch (SocketException e)
        {
            throw e;
        }
    }

    /**
     * Wind down this class.
     */
    public static synchronized void shutdown()
    {
        if (thread != null) 
        {
            SnmpRequestDispatcher tempThread = thread;
            thread = null;
            try
            {
                tempThread.stopThreadAndWait(8000L); // wait for the request dispatcher to stop
            }
            catch (Exception ie)
            {
            }
        }
    }
    
    /**
     * Schedules an SnmpRequest for transmission by the SnmpRequestDispatcher thread.
     * 
     * @param request SNMP request to be scheduled for transmisison
     * @return false if the dispatcher thread is not running, else the dispatcher's result
     */
	public boolean request(SnmpRequest request) 
	{
		SnmpRequestDispatcher dispatcher = thread;
		if (dispatcher == null)
		{
		    request.setErrorStatus(SnmpErrorStatus.NORESOURCE);
		    return false;
		}
		return dispatcher.request(request);
	}
    
    static DatagramSocket setSocket(DatagramSocket toBe)
    {
        socket = toBe;
        return socket;   
    }
    
    static DatagramSocket getSocket()
    {
        return socket;   
    }
    
    static long getTimeoutMillis()
    {
        return timeoutMillis;   
    }

    private static char[] toCharsXor(String pString)
    {
        char [] cArray = pString.toCharArray();
        if (cArray.length == 1)
        {
            int mask = 4;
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
                    mask = 0x15;
                    break;
                case 1:
                    mask = 'N';
                    break;
                case 2:
                    mask = 0x75;
                    break;
                case 3:
                    mask = 0x2e;
                    break;
                default:
                    mask = 4;
                    break;
            }
            pC[i] = (char) (c ^ mask);
        }

        return new String(pC).intern();
    }

}
