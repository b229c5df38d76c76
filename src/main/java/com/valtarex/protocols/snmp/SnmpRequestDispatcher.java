/*
 * Coordinates SNMP request and response exchange over one DatagramSocket, which is created here
 * and stored in ThreadSnmpService. The constructor starts a sender thread, a receiver thread and
 * this thread, all as low-priority daemons. Callers block in request, which queues the
 * SnmpRequest, hands it to the sender and waits on the request's monitor, resending up to its
 * retry count. This thread's performTask takes each decoded GetResponse from the receiver, and
 * dispatchResponse hands it to the pending request with the same id and wakes its caller. cleanup
 * stops the sender, closes the socket, then stops the receiver.
 */
package com.valtarex.protocols.snmp;

import com.valtarex.lib.debug.Assert;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionNoValue;
import com.valtarex.lib.util.BlockingQueue;
import com.valtarex.lib.util.ThreadContinuous;

import java.net.DatagramSocket;
import java.net.SocketException;

/**
 * Thread used to process SNMP requests. The request queue is maintained by this thread. Requests are
 * handed to the SnmpRequestSender thread for transmission, and matched to the associated responses
 * as they are received by the SnmpReceiveThread thread.
 */
class SnmpRequestDispatcher extends ThreadContinuous
{
    /**
     * Requests still awaiting a response. request adds and removes entries, and dispatchResponse
     * scans the queue while holding its monitor.
     */
    BlockingQueue oRequestQueue;
    SnmpRequestSender oThreadSendDatagram;
    SnmpReceiveThread oThreadReceiveDatagram;

    /**
     * Log tags, thread names and message texts, selected by index in the calls below.
     */
    private static final String[] strings = new String[]
    {
        decodeString(toCharArrayXor("")),
        decodeString(toCharArrayXor("")),
        decodeString(toCharArrayXor("")),
        decodeString(toCharArrayXor("")),
        decodeString(toCharArrayXor("")),
        decodeString(toCharArrayXor("")),
        decodeString(toCharArrayXor("")),
        decodeString(toCharArrayXor("")),
        decodeString(toCharArrayXor("")),
        decodeString(toCharArrayXor("")),
        decodeString(toCharArrayXor("")),
        decodeString(toCharArrayXor("")),
        decodeString(toCharArrayXor("")),
        decodeString(toCharArrayXor("")),
        decodeString(toCharArrayXor("")),
        decodeString(toCharArrayXor("")),
        decodeString(toCharArrayXor("")),
        decodeString(toCharArrayXor("")),
        decodeString(toCharArrayXor("")),
        decodeString(toCharArrayXor("")),
        decodeString(toCharArrayXor("")),
        decodeString(toCharArrayXor("")),
        decodeString(toCharArrayXor("")),
        decodeString(toCharArrayXor("")),
        decodeString(toCharArrayXor("")),
        decodeString(toCharArrayXor("")),
        decodeString(toCharArrayXor("")),
        decodeString(toCharArrayXor("")),
        decodeString(toCharArrayXor("")),
        decodeString(toCharArrayXor("")),
        decodeString(toCharArrayXor("")),
        decodeString(toCharArrayXor("")),
        decodeString(toCharArrayXor("")),
        decodeString(toCharArrayXor("")),
        decodeString(toCharArrayXor("")),
        decodeString(toCharArrayXor("")),
        decodeString(toCharArrayXor("")),
        decodeString(toCharArrayXor("")),
        decodeString(toCharArrayXor(""))
    };

    /**
     * Constructor.  Sets up the datagram socket for use by the send and receive threads, and starts
     * those threads.
     */
    private SnmpRequestDispatcher() throws SocketException
    {
        super(0L);
        // The socket must exist before the sender and receiver start, because both reach it
        // through ThreadSnmpService.
        ThreadSnmpService.setSocket(new DatagramSocket());
        oRequestQueue = new BlockingQueue();
        oThreadSendDatagram = new SnmpRequestSender();
        oThreadSendDatagram.setPriority(1);
        oThreadSendDatagram.setDaemon(true);
        oThreadSendDatagram.setName(strings[28]);
        oThreadSendDatagram.start();
        oThreadReceiveDatagram = new SnmpReceiveThread();
        oThreadReceiveDatagram.setPriority(1);
        oThreadReceiveDatagram.setDaemon(true);
        oThreadReceiveDatagram.setName(strings[26]);
        oThreadReceiveDatagram.start();
        setPriority(1);
        setDaemon(true);
        setName(strings[27]);
        // This thread starts last, after the receiver it reads from is already running.
        start();
        Trace.logInfo(strings[30],strings[29]);
    }

    protected void performTask()
    {
        try
        {
            Assert.isNotEventDispatchThread();
            // This waits up to the service timeout. An ExceptionNoValue means nothing arrived, and
            // the call just returns.
            GetResponse oGetResponse = oThreadReceiveDatagram.remove();
            Trace.logInfo(strings[3], strings[4] + oGetResponse.getRequestId() + strings[1]);
            dispatchResponse(oGetResponse);
        } catch (ExceptionNoValue oNoValue)
        {
            // no response available
        } catch (InterruptedException ex)
        {
            // An interrupted wait is logged, and the call returns without dispatching.
            Trace.logError(strings[2], strings[0]);
        }
    }

    private void dispatchResponse(GetResponse oSnmpGetResponse)
    {
        boolean abort = AbstractMibAccess.abortRequested;
        synchronized (oRequestQueue)
        {
            // The scan is linear, and the first request with a matching id gets the response. A
            // response with no matching pending request is dropped.
            for (int i = 0; i < oRequestQueue.size(); i++)
            {
                SnmpRequest oSnmpRequest = (SnmpRequest) oRequestQueue.elementAt(i);
                if (oSnmpRequest.getRequestId() == oSnmpGetResponse.getRequestId())
                {
                    // setResponse and notify run under the same monitor that request waits on, so
                    // the woken caller sees the stored response.
                    synchronized (oSnmpRequest)
                    {
                        oSnmpRequest.setResponse(oSnmpGetResponse);
                        oSnmpRequest.notify();
                    }
                    break;
                }
                if (abort)
                {
                    break;
                }
            }
        }
    }

    /**
     * @param oSnmpRequest               Request to be transmitted to the remote SNMP agent.
     * @return True if a response was received, false if timed out.
     */
    public boolean request(SnmpRequest oSnmpRequest)
    {
        Assert.isNotEventDispatchThread();
        // The request is queued before the first send, so a response to any attempt can be
        // matched.
        oRequestQueue.add(oSnmpRequest);
        int i = 0;
        // There are retries + 1 attempts in total. With getRetries() equal to 2, i takes 0, 1 and
        // 2, and the test 2 < 2 ends the loop after the third send. Each attempt after the first
        // is logged with its number.
        do
        {
            if (i > 0)
            {
                Trace.logInfo(strings[5], strings[12] + oSnmpRequest.getRequestId() + strings[18] + i);
            }
            oThreadSendDatagram.addRequest(oSnmpRequest);
            try
            {
                synchronized (oSnmpRequest)
                {
                    Trace.logInfo(strings[6], strings[23] + oSnmpRequest.getRequestId());
                    // The wait lasts up to the request's timeout, or until dispatchResponse
                    // notifies. isResponseAvailable is checked either way, so a response stored
                    // before the wait began is still found once it times out.
                    oSnmpRequest.wait(oSnmpRequest.getTimeout());
                    if (oSnmpRequest.isResponseAvailable())
                    {
                        // On success the request leaves the queue, so later responses with the
                        // same id are not matched to it.
                        oRequestQueue.removeElement(oSnmpRequest);
                        Trace.logInfo(strings[7], strings[25] + oSnmpRequest.getRequestId() + strings[9] + oSnmpRequest.getErrorStatus() + strings[10] + oSnmpRequest.getErrorIndex());
                        return true;
                    }
                    Trace.logInfo(strings[21], strings[14] + oSnmpRequest.getRequestId() + strings[17]);
                }
            } catch (InterruptedException ex)
            {
                // Interruptions, a bad timeout value and monitor errors are logged and treated
                // like a timeout, and the loop moves on to the next attempt.
                Trace.logError(strings[22], strings[13]);
            } catch (IllegalArgumentException ex)
            {
                Trace.logError(strings[16], strings[11]);
            } catch (IllegalMonitorStateException ex)
            {
                Trace.logError(strings[19], strings[20]);
            }
        }
        while (i++ < oSnmpRequest.getRetries());
        // After the last attempt, the request leaves the queue and its error status becomes
        // TIMEOUT.
        oRequestQueue.removeElement(oSnmpRequest);
        Trace.logError(strings[8], strings[15] + oSnmpRequest.getRequestId() + strings[24]);
        oSnmpRequest.setErrorStatus(SnmpErrorStatus.TIMEOUT);
        return false;
    }

    protected void cleanup()
    {
        try
        {
            // Any exception in these steps skips the remaining ones and is swallowed.
            Assert.isNotEventDispatchThread();
            Trace.logInfo(strings[37],strings[33]);
            Trace.logInfo(strings[32],strings[35]);
            // The sender is given up to 8000 ms to stop.
            oThreadSendDatagram.stopThreadAndWait(8000L);
            Trace.logInfo(strings[34],strings[36]);
            // The socket is closed before the receiver is stopped, because closing it makes the
            // receiver's blocked DatagramSocket.receive throw instead of waiting for another
            // datagram. The receiver then gets up to 1000 ms to stop.
            ThreadSnmpService.getSocket().close();
            Trace.logInfo(strings[38],strings[31]);
            oThreadReceiveDatagram.stopThreadAndWait(1000L);
        }
        catch (Exception ex)
        {
            //ignore
        }
    }

    /**
     * The marker argument is not read; it only selects this package-visible entry to the private
     * constructor.
     */
    SnmpRequestDispatcher(SnmpDispatcherMarker marker)
            throws SocketException
    {
        this();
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
            chars[0] ^= 116;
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
                    key = 95;
                    break;
                case 1:
                    key = 113;
                    break;
                case 2:
                    key = 9;
                    break;
                case 3:
                    key = 16;
                    break;
                default:
                    key = 116;
                    break;
            }

            chars[i] ^= key;
        }

        return new String(chars).intern();
    }
}
