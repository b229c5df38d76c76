/*
 * Reads one datagram per performTask call from the socket shared through ThreadSnmpService,
 * decodes it as an SNMP message and queues a GetResponse. Decoding goes through the outer
 * SEQUENCE, then the GetResponse PDU, then each variable binding, collecting the request id, error
 * status, error index and a VarBindList. A decoding or I/O failure is logged and the datagram is
 * dropped, so the next call simply reads again. The dispatcher takes results through remove, which
 * waits up to the service timeout.
 */
package com.valtarex.protocols.snmp;

import com.valtarex.lib.debug.Assert;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionInvalidArgument;
import com.valtarex.lib.exceptions.ExceptionNoValue;
import com.valtarex.lib.util.BlockingQueue;
import com.valtarex.lib.util.ThreadContinuous;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.util.NoSuchElementException;

/**
 * Thread used to read SNMP GetResponse datagrams from the network and queue those responses for
 * interpretation by the SnmpRequestDispatcher thread.
 */
class SnmpReceiveThread extends ThreadContinuous
{
    /**
     * Hands decoded responses from this thread to whoever calls remove.
     */
    BlockingQueue oResponseQueue;

    /**
     * Log tags and message texts passed to Trace, selected by index in the calls below.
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
        decodeString(toCharArrayXor(""))
    };

    /**
     * Constructor.
     */
    SnmpReceiveThread()
    {
        super(0L);
        oResponseQueue = new BlockingQueue();
        Trace.logInfo(strings[16],strings[15]);
    }

    /**
     * Called by the SnmpRequestDispatcher thread to remove response objects for interpretation.
     */
    public GetResponse remove() throws InterruptedException, ExceptionNoValue
    {
        try
        {
            // This blocks for up to the service timeout. An ExceptionInvalidArgument from the
            // queue is logged and rethrown as ExceptionNoValue, which the dispatcher treats as no
            // response being available.
            return (GetResponse) oResponseQueue.remove(ThreadSnmpService.getTimeoutMillis());
        }
        catch (ExceptionInvalidArgument ex)
        {
            Trace.logError(strings[18],strings[17]+ex.getMessage());
            throw new ExceptionNoValue();
        }
    }

    protected void performTask()
    {
        // The abort flag is read once; when it is set, only the first variable binding is decoded.
        boolean abort = AbstractMibAccess.abortRequested;
        try
        {
            Assert.isNotEventDispatchThread();
            // The buffer holds MAX_DATAGRAM bytes, and DatagramSocket.receive discards whatever a
            // longer datagram carries beyond that.
            byte[] buf = new byte[ThreadSnmpService.MAX_DATAGRAM];
            DatagramPacket oDatagramPacket = new DatagramPacket(buf, buf.length);
            int length = 0;
            // This blocks until a datagram arrives. Closing the socket makes it throw a
            // SocketException, which lands in the IOException handler.
            ThreadSnmpService.getSocket().receive(oDatagramPacket);
            Trace.logInfo(strings[9],strings[8]);
            // getData returns the whole buffer, so the decoded BER length, not the packet length,
            // bounds what is read.
            byte[] data = oDatagramPacket.getData();
            ByteArrayInputStream oByteArrayInputStream = new ByteArrayInputStream(data);
            DataInputStream oDataInputStream = new DataInputStream(oByteArrayInputStream);
            int tag = AsnObject.decodeTag(oDataInputStream);
            // 48 (0x30) is the BER SEQUENCE tag that an SNMP message starts with; anything else is
            // logged and dropped.
            if (tag != 48)
            {
                Trace.logError(strings[0],strings[3]);
                return;
            }
            length = AsnObject.decodeLength(oDataInputStream);
            AsnSequence oAsnObject = new AsnSequence();
            oAsnObject.decodeValue(oDataInputStream, length);
            // Each asnobjectAt call gives a position and the BER tag expected there in an SNMP
            // message. The tags are 2 for INTEGER, 4 for OCTET STRING, 162 (0xA2) for the
            // GetResponse PDU and 48 for SEQUENCE.
            AsnInteger32 oAsnObjectVersion = (AsnInteger32) oAsnObject.asnobjectAt(0, 2);
            AsnOctetString oAsnObjectCommunity = (AsnOctetString) oAsnObject.asnobjectAt(1, 4);
            AsnSequence oAsnObjectPDU = (AsnSequence) oAsnObject.asnobjectAt(2, 162);
            AsnInteger32 oAsnObjectRequestId = (AsnInteger32) oAsnObjectPDU.asnobjectAt(0, 2);
            AsnInteger32 oAsnObjectErrorStatus = (AsnInteger32) oAsnObjectPDU.asnobjectAt(1, 2);
            AsnInteger32 oAsnObjectErrorIndex = (AsnInteger32) oAsnObjectPDU.asnobjectAt(2, 2);
            AsnSequence oAsnObjectVarBindList = (AsnSequence) oAsnObjectPDU.asnobjectAt(3, 48);
            VarBindList oVarBindList = new VarBindList();
            for (int k = 0; k < oAsnObjectVarBindList.size(); k++)
            {
                // Each binding is a SEQUENCE holding an OBJECT IDENTIFIER (tag 6) and a value, and
                // the value is fetched with tag 0.
                AsnSequence oAsnObjectVarBind = (AsnSequence) oAsnObjectVarBindList.asnobjectAt(k, 48);
                AsnObjectIdentifier oAsnObjectOid =
                        (AsnObjectIdentifier) oAsnObjectVarBind.asnobjectAt(0, 6);
                AsnObject oAsnObjectValue = oAsnObjectVarBind.asnobjectAt(1, 0);
                VarBind oVarBind = new VarBind(oAsnObjectOid, oAsnObjectValue);
                oVarBindList.addVarBind(oVarBind);
                if (abort)
                {
                    break;
                }
            }

            // The dispatcher matches this response to a pending request by its request id alone.
            GetResponse oGetResponse =
                    new GetResponse(oVarBindList, oAsnObjectRequestId.getIntegerValue(),
                            oAsnObjectErrorStatus.getIntegerValue(), oAsnObjectErrorIndex.getIntegerValue());
            Trace.logInfo(strings[4],strings[10] + oGetResponse.getRequestId()+strings[1]);
            oResponseQueue.add(oGetResponse);
        } catch (ExceptionSnmpInvalidMessage ex)
        {
            // Every failure, from a malformed message to a socket error, is logged and the
            // datagram is discarded. The method returns normally so that the next call receives
            // again.
            Trace.logError(strings[5], strings[7] + ex.getMessage());
        } catch (NoSuchElementException ex)
        {
            Trace.logError(strings[14], strings[11] + ex.getMessage());
        } catch (IOException ex)
        {
            Trace.logError(strings[13], strings[12] + ex.getMessage());
        } catch (Exception ex)
        {
            Trace.logError(strings[6],strings[2]+ex.getMessage());
        }
    }

    protected void cleanup()
    {
        try
        {
            // Exceptions thrown while logging during shutdown are swallowed so cleanup cannot
            // fail.
            Trace.logInfo(strings[19],strings[20]);
        }
        catch (Exception ex)
        {
            //ignore
        }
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
            chars[0] ^= 5;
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
                    key = 116;
                    break;
                case 1:
                    key = 65;
                    break;
                case 2:
                    key = 97;
                    break;
                case 3:
                    key = 32;
                    break;
                default:
                    key = 5;
                    break;
            }

            chars[i] ^= key;
        }

        return new String(chars).intern();
    }
}
