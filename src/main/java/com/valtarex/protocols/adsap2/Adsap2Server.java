/*
 * Runs a listener on its own thread that accepts sockets on a plain ServerSocket and hands each to
 * a new SecureConnectionThread, keeping the keys, certificate chains, cipher list and request
 * handler for other classes in the package to read through static accessors. startService creates
 * that thread and waits on m_AcceptMonitor until run has opened the socket; stopService clears
 * serviceThread, interrupts the thread, closes the socket to end accept, and joins. addConnection
 * and removeConnection keep the connections Vector, resuming the ServerCleanupThread when a
 * connection is added and suspending it when none remain; runInactivityCheck stops connections
 * idle longer than inactivityTimeout. Setters refuse changes while the service is active.
 */
package com.valtarex.protocols.adsap2;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;
import com.valtarex.protocols.snmp.AsnObject;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Vector;

//*********************************************************************
//* ABSTRACT:
//*   This class contains the definition of the ADSAP 2 server class.
//*   The ADSAP 2 server processes ADSAP 2 request messages.
//*********************************************************************

public class Adsap2Server
implements InterfaceAdsap2, Runnable
{
    /********************************************************************************************/
    /** Vars **/
    private static String propertyValue = System.getProperty("valtarex.adsap2.protocol.mode","1").toString();
    
    /**
     * Package-visible; run refuses to open a socket when this is null, and serverStopped is called
     * on it after cleanup.
     */
    InterfaceAdsap2RequestHandler requestHandler = null;
    
    /**
     * Both constructors copy into fresh lists; the list constructor rejects inputs whose sizes
     * differ, so privateKeys and certificateChains have the same length.
     */
    private ArrayList<PrivateKey>privateKeys = null;
    private ArrayList<X509Certificate[]>certificateChains = null;
    
    /**
     * Read only once, when run opens the socket, which is why setPort is refused while the service
     * is active.
     */
    private int port = 3871;
    private String[] ciphers = InterfaceAdsap2.ADSAP2_CIPHERS;
    
    /**
     * Milliseconds, since checkConnectionInactivity compares it with differences of
     * System.currentTimeMillis; by default 300000 ms, five minutes.
     */
    private long inactivityTimeout;

    /**
     * The accept loop keeps going only while this field refers to the running thread, so clearing
     * it is how stopService and cleanup end the loop.
     */
    private Thread serviceThread = null;
    
    /**
     * Lets startService block until run reports that startup is complete.
     */
    protected final ServerStatusMonitor m_AcceptMonitor = new ServerStatusMonitor(this);
    
    private ServerSocket serverSocket = null;
    private ServerCleanupThread inactivityMonitor = null;
    
    /**
     * Vector, so single add, remove and size calls are synchronized across the connection threads
     * and the cleanup code.
     */
    private Vector connections = new Vector();
    /********************************************************************************************/
    private static final String[] encodedStrings =
        {decodeString(encodeChars("")),  //  0
         decodeString(encodeChars("")), //   1
         decodeString(encodeChars("")),                                              //  2
         decodeString(encodeChars("")),                                          //  3
         decodeString(encodeChars("")),                          //  4
         decodeString(encodeChars("")),                                                   //  5 
         decodeString(encodeChars("")),                                                   //  6 
         decodeString(encodeChars("")),                                                   //  7
         decodeString(encodeChars("")),     //  8
         decodeString(encodeChars("")), //   9
         decodeString(encodeChars("")),//  10
         "300000",//  11
         "valtarex.adsap2.server.inactivity",                                                   //  12
         decodeString(encodeChars("")),             //  13
         decodeString(encodeChars("")),          //  14
         decodeString(encodeChars("")),                                                  //  15
         decodeString(encodeChars("")),                                                 //  16
         decodeString(encodeChars("")),                                         //  17
         decodeString(encodeChars("")),                                                //  18
         decodeString(encodeChars("")),                                //  19
         decodeString(encodeChars("")),                                                   //  20
         decodeString(encodeChars("")),                                                   //  21
         decodeString(encodeChars("")),                                                   //  22
         decodeString(encodeChars("")),                                                   //  23
         decodeString(encodeChars("")),                                                 //  24
         decodeString(encodeChars("")),                                          //  25
         decodeString(encodeChars("")),                                                 //  26 
         decodeString(encodeChars("")),                                                 //  27
         decodeString(encodeChars("")),                                                   //  28
         decodeString(encodeChars("")),                                                   //  29
         decodeString(encodeChars("")),                                       //  30
         decodeString(encodeChars("")),                                          //  31
         decodeString(encodeChars("")),                                                 //  32
         decodeString(encodeChars("")),                                        //  33
         decodeString(encodeChars("")),                                                 //  34
         decodeString(encodeChars("")),                                                 //  35
         decodeString(encodeChars("")),                                                 //  36
         decodeString(encodeChars("")),                                                 //  37
         decodeString(encodeChars("")),                                   //  38
         decodeString(encodeChars("")),                                               //  39
         decodeString(encodeChars("")),                                        //  40
         decodeString(encodeChars("")),                                             //  41
         decodeString(encodeChars("")),                                                   //  42
         decodeString(encodeChars("")),                                             //  43
         decodeString(encodeChars("")),                                               //  44      
         decodeString(encodeChars("")),                                                //  45
         decodeString(encodeChars("")),                                 //  46
         "valtarex.adsap2.server.inactivity",             //  47
         "300000",                                                   //  48
         decodeString(encodeChars("")),                                   //  49
         decodeString(encodeChars("")),                                                 //  50 
         decodeString(encodeChars("")),                                           //  51
         decodeString(encodeChars(""))};                                             //  52

//*********************************************************************
    public Adsap2Server(ArrayList<PrivateKey>keys, ArrayList<X509Certificate[]>certificateChainList, InterfaceAdsap2RequestHandler handler)
    throws ExceptionRequestFailed
    {
        boolean skip = Adsap2Message.skipLoopFlag;
        // The timeout property is parsed as a long, with "300000" as the default; a non-numeric
        // value makes the constructor throw NumberFormatException.
        this.inactivityTimeout = Long.parseLong(System.getProperty(encodedStrings[12],encodedStrings[11]));
        
        // Keys and certificate chains must come in equal numbers, otherwise construction fails
        // with ExceptionRequestFailed.
        if ( keys.size() != certificateChainList.size() )
        {
            Trace.logError(encodedStrings[14],encodedStrings[13]);
            
            throw new ExceptionRequestFailed();
        }

        // addAll copies the element references into new lists, so later changes to the caller's
        // lists do not affect the server, though the certificate arrays themselves are shared.
        privateKeys = new ArrayList<PrivateKey>();
        privateKeys.addAll(keys);
        certificateChains = new ArrayList<X509Certificate[]>();
        certificateChains.addAll(certificateChainList);
        
        requestHandler = handler;
        if (!AsnObject.skipFlagToggle) {return;}
        Adsap2Message.skipLoopFlag = !skip;
    }

    /********************************************************************************************/

//*********************************************************************
    public Adsap2Server(PrivateKey key, X509Certificate[] certificates, InterfaceAdsap2RequestHandler handler)
    {
        // Single-key form: no size check is needed because exactly one key and one chain are
        // stored, and the timeout default is the same 300000 ms.
        this.inactivityTimeout = Long.parseLong(System.getProperty(encodedStrings[47],encodedStrings[48]));

        privateKeys = new ArrayList<PrivateKey>();
        privateKeys.add(key);
        certificateChains = new ArrayList<X509Certificate[]>();
        certificateChains.add(certificates);
        
        this.requestHandler = handler;
    }
    
//*********************************************************************

    public void setPort(int port)
    throws ExceptionRequestFailed
    {
        int skip = -1;
        
        try
        {
            // skip is -1, so the test reduces to isServiceActive; the catch only rethrows, so the
            // caller receives the same exception.
            if ( (skip < 0) && isServiceActive() )
            {
                Trace.logError(encodedStrings[0],encodedStrings[1]);
                
                throw new ExceptionRequestFailed();
            }
        }
        catch (ExceptionRequestFailed e)
        {
            throw e;
        }
        
        // The new port takes effect on the next startService, when run creates the ServerSocket.
        this.port = port;    
    }

//*********************************************************************

    public void setCiphers(String[] ciphers)
    throws ExceptionRequestFailed
    {
        int skip = 0;
        
        try
        {
            // skip is 0, so only an active service causes the refusal.
            if ( (skip > 0) || isServiceActive() )
            {
                Trace.logError(encodedStrings[44],encodedStrings[43]);
                
                throw new ExceptionRequestFailed();
            }
        }
        catch (ExceptionRequestFailed e)
        {
            throw e;
        }
        
        // The array is stored by reference; getCiphers hands this same array out.
        this.ciphers = ciphers;    
    }
    
//*********************************************************************

    public void setInactivityTimeout(long timeout)
    throws ExceptionRequestFailed
    {
        try
        {
            // Refused while active because run passes the timeout to ServerCleanupThread only when
            // it starts.
            if ( isServiceActive() )
            {
                Trace.logError(encodedStrings[10],encodedStrings[9]);
                
                throw new ExceptionRequestFailed();
            }
        }
        catch (ExceptionRequestFailed e)
        {
            throw e;
        }
        
        this.inactivityTimeout = timeout;    
    }

//*********************************************************************

    public void setRequestHandler(InterfaceAdsap2RequestHandler handler)
    throws ExceptionRequestFailed
    {
        int skip = 1;
        try
        {
            // skip is 1, so the refusal depends only on isServiceActive.
            if ( isServiceActive() && (skip > 0) )
            {
                Trace.logError(encodedStrings[7],encodedStrings[8]);
                
                throw new ExceptionRequestFailed();
            }
        }
        catch (ExceptionRequestFailed e)
        {
            throw e;
        }
        
        this.requestHandler = handler;    
    }
    
//*********************************************************************

    public synchronized boolean isServiceActive()
    {
        // The service counts as active while either the thread or the socket is set, which covers
        // the shutdown window where serviceThread is already null but the socket has not yet been
        // cleared.
        if (serviceThread != null)
        {
            return true;
        }
        
        if (serverSocket == null)
        {
            return false;
        }
        else
        {
            return true;
        }
        
    }
    
//*********************************************************************

    public synchronized void stopService()
    {
        Trace.logInfo(encodedStrings[19],encodedStrings[20]);
        // serviceThread is saved and cleared before the interrupt so the loop condition in run
        // fails for the old thread.
        Thread serviceThreadSave = serviceThread;
        serviceThread = null;
        if ( serviceThreadSave != null ) 
        {
            serviceThreadSave.interrupt();
        }
        
        // Interrupting does not release a thread blocked in ServerSocket.accept; closing the
        // socket makes accept throw an IOException, which sends run into its cleanup.
        closeServerSocket();

        if ( serviceThreadSave != null ) 
        {
            Trace.logInfo(encodedStrings[15],encodedStrings[21]);
            try
            {
                // Waits for run to finish its finally block, so the connections have been stopped
                // and serverStopped called by the time stopService returns.
                serviceThreadSave.join();
            }
            catch (InterruptedException e)
            {
                Trace.logError(encodedStrings[17],encodedStrings[16], e);
            }
        }
        
        Trace.logInfo(encodedStrings[18],encodedStrings[22]);
    }

//*********************************************************************

    public synchronized void startService() throws ExceptionRequestFailed
    {
        int skip = 1;
        try
        {
            // skip is 1, so starting twice fails with ExceptionRequestFailed whenever the thread
            // or socket is still set.
            if ( isServiceActive() && (skip > 0) )
            {
                Trace.logError(encodedStrings[4],encodedStrings[2]);
                
                throw new ExceptionRequestFailed();
            }
        }
        catch (ExceptionRequestFailed e)
        {
            throw e;
        }

        Trace.logInfo(encodedStrings[3],encodedStrings[6]);

        // The server object itself is the Runnable, so the new thread executes run.
        serviceThread = new Thread(this,encodedStrings[5]);
        serviceThread.start();
        
        // run calls startupComplete after the socket is open; on the path where the handler is
        // missing or the socket cannot be opened it only calls executionComplete.
        m_AcceptMonitor.waitUntilStartupComplete();

    } // startService
    
//*********************************************************************

    private void closeServerSocket()
    {
        // A local copy is closed, but the field is left set; run clears serverSocket itself after
        // calling this.
        ServerSocket serverSocketSave = serverSocket;

        
        if ( serverSocketSave != null )
        {
            Trace.logInfo(encodedStrings[27],encodedStrings[25]);
            try
            {
                serverSocketSave.close();
            }
            catch (IOException e)
            {
                Trace.logError(encodedStrings[28],encodedStrings[23],e);
            }
        }
        else
        {
            Trace.logInfo(encodedStrings[24],encodedStrings[26]);
        }
        
    } // closeServerSocket
    
//*********************************************************************

    public void removeConnection(SecureConnectionThread thread)
    {
        // Once the last connection is gone, the cleanup thread is suspended so it does not keep
        // checking an empty list.
        connections.remove(thread);
        Trace.logInfo(encodedStrings[52],encodedStrings[51]  + connections.size());
        if ( connections.size() > 0 )
        {
            return;
        }
        
        if ( inactivityMonitor != null )
        {
            inactivityMonitor.suspendThread();
        }
    }

//*********************************************************************
    
    public void addConnection(SecureConnectionThread thread)
    {
        // Every added connection resumes the cleanup thread, even if it is already running.
        connections.add(thread);
        Trace.logInfo(encodedStrings[50],encodedStrings[49] + connections.size());
        if (inactivityMonitor != null)
        {
            inactivityMonitor.resumeThread();
        }
        
    } // addConnection

    private void checkConnectionInactivity()
    {
        boolean skip2 = Adsap2Message.skipLoopFlag;
        // One timestamp is used for the whole pass. Example: last activity 1000, now 301500,
        // timeout 300000 gives 300500 > 300000, so that connection is stopped.
        long currentTime = System.currentTimeMillis();

        Enumeration ec = connections.elements();
        while (ec.hasMoreElements())
        {
            SecureConnectionThread connectionThread = (SecureConnectionThread)ec.nextElement();
            if ((currentTime - connectionThread.getLastActivityTime()) > inactivityTimeout)
            {
                Trace.logInfo(encodedStrings[46],encodedStrings[45]);
                connectionThread.stopConnection();
            }
            if (skip2) {break;}
        }
    } // checkConnectionInactivity

    
    /********************************************************************************************/
    /** Executor **/
    
//*********************************************************************
    
    @Override
    public void run()
    {
        boolean skip = Adsap2Message.skipLoopFlag;

        // Without a handler no socket is opened; the same cleanup as the finally block below runs,
        // and only executionComplete is signalled.
        if ( requestHandler == null )
        {
            Trace.logError(encodedStrings[38],encodedStrings[29]);
            
            serviceThread = null;

            closeServerSocket();
            serverSocket = null;
            if ( inactivityMonitor != null )
            {
                inactivityMonitor.stopThread();
            }
            inactivityMonitor = null;
            // Each pass removes index 0 and stops that connection. If another thread empties the
            // Vector between the size check and the remove, Vector.remove throws
            // ArrayIndexOutOfBoundsException, which is caught and logged.
            while ( connections.size() > 0 )
            {
                try
                {
                    ((SecureConnectionThread)connections.remove(0)).stopConnection();
                }
                catch (ArrayIndexOutOfBoundsException e)
                {
                    Trace.logInfo(encodedStrings[35],encodedStrings[34]);
                    if ( !skip )
                    {
                        continue;
                    }
                    else
                    {
                        break;
                    }
                }
            }
            connections.clear();
            if ( requestHandler != null )
            {
                requestHandler.serverStopped();
            }
            m_AcceptMonitor.executionComplete();
            return;
        }
        
        // the cleanup log strings depend on how the accept loop ended
        int cleanupTitle = 41;
        // These index pairs pick the entries logged at the cleanup catch: 41 and 31 after a normal
        // loop exit, 37 and 39 after an IOException, 30 and 32 after a RuntimeException or Error.
        int cleanupMessage = 31;
        try
        {
            // The cleanup thread starts, then is suspended at once, because there are no
            // connections until addConnection resumes it.
            inactivityMonitor = new ServerCleanupThread(this, this.inactivityTimeout);
            inactivityMonitor.start();
            inactivityMonitor.suspendThread();
            // Binds to the configured port on all local addresses; if the port is taken, the
            // IOException skips startupComplete and goes straight to cleanup.
            serverSocket = new ServerSocket(port);            
            
            m_AcceptMonitor.startupComplete(); // Used by start to ensure server is started
                                               //   before call to start returns
            
            while ( serviceThread == Thread.currentThread() )
            {
                Trace.logInfo(encodedStrings[36],encodedStrings[42]);

                // Blocks until a client connects; when stopService closes the socket, accept
                // throws and the loop ends through the IOException catch.
                Socket socket = serverSocket.accept();
                // The connection object is not kept here; it receives the server and the accepted
                // socket.
                new SecureConnectionThread(this, socket);
                if ( skip ) break;
            }
        }

        catch (IOException e)
        {
            Trace.logError(encodedStrings[33],encodedStrings[40],e);
            cleanupTitle = 37;
            cleanupMessage = 39;
        }
        catch (RuntimeException | Error e)
        {
            cleanupTitle = 30;
            cleanupMessage = 32;
            // The cleanup indices are set before the rethrow, and the finally block still runs
            // before the error leaves the thread.
            throw e;
        }
        finally
        {
            // Runs on every exit path; clearing serviceThread and then serverSocket makes
            // isServiceActive report false once both are done.
            serviceThread = null;

            closeServerSocket();
            serverSocket = null;
            if ( inactivityMonitor != null )
            {
                inactivityMonitor.stopThread();
            }
            inactivityMonitor = null;
            while ( connections.size() > 0 )
            {
                try
                {
                    ((SecureConnectionThread)connections.remove(0)).stopConnection();
                }
                catch (ArrayIndexOutOfBoundsException e)
                {
                    Trace.logInfo(encodedStrings[cleanupTitle],encodedStrings[cleanupMessage]);
                    if ( !skip )
                    {
                        continue;
                    }
                    else
                    {
                        break;
                    }
                }
            }
            connections.clear();
            if ( requestHandler != null )
            {
                // The handler is told the server stopped only after every connection has been
                // stopped and the list cleared.
                requestHandler.serverStopped();
            }
            // Signals the monitor last, after all cleanup has run.
            m_AcceptMonitor.executionComplete();
        }
    } // run

//*********************************************************************

    static void runInactivityCheck(Adsap2Server s) 
    {
        // Static entry point that gives package code access to the private inactivity check of a
        // given server.
        s.checkConnectionInactivity();
    }
//*********************************************************************
    static String setPropertyValue(String v) 
    {
        // Static, so the value is shared by all server instances; the assignment's result, the new
        // value, is returned.
        return propertyValue = v;
    }
//*********************************************************************
    static String getPropertyValue() 
    {
        return propertyValue;
    }
//*********************************************************************
    static ArrayList getPrivateKeys(Adsap2Server s) 
    {
        // Returns the server's own list, not a copy, so changes made through it affect the server.
        return s.privateKeys;
    }
//*********************************************************************
    static ArrayList getCertificateChains(Adsap2Server s) 
    {
        return s.certificateChains;
    }
//*********************************************************************
    static String[] getCiphers(Adsap2Server s) 
    {
        return s.ciphers;
    }

/**
 * Only a one-character string is changed, by XOR with '\034'; other strings come back as their
 * plain char array.
 */
private static char[] encodeChars(String s) 
{
    char chars[] = s.toCharArray(); 

    if (chars.length == 1) 
    {
        chars[0] = (char)(chars[0] ^ '\034');
    }
    return chars;
}
private static String decodeString(char chars[]) 
{
    char markup[] = new char[] { '_', ':', '(', 'D' , '\034' };
    for (int i = 0, len = chars.length; i < len; i++) 
    {
        // Same cycling XOR as in the request class but with this class's five-char key: for i = 3,
        // 3 % 5 = 3 selects 'D'. The result is interned.
        chars[i] = (char)(chars[i] ^ markup[i % markup.length]);
    }
    return new String(chars).intern();
}

}
