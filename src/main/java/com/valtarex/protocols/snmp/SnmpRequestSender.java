package com.valtarex.protocols.snmp;

import com.valtarex.lib.debug.Assert;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionInvalidArgument;
import com.valtarex.lib.exceptions.ExceptionNoValue;
import com.valtarex.lib.util.BlockingQueue;
import com.valtarex.lib.util.ThreadContinuous;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;

/**
 * The <code>SnmpRequestSender</code> class extends <code>ThreadContinuous</code>. 
 * It sends queued SNMP requests in a separate non-GUI thread.
 * 
 */
class SnmpRequestSender extends ThreadContinuous {
	BlockingQueue	requestQueue	= new BlockingQueue();

	private final static String[] messages = {
			decodeString(toCharArrayXor("")), decodeString(toCharArrayXor("")),
			decodeString(toCharArrayXor("")), decodeString(toCharArrayXor("")),
			decodeString(toCharArrayXor("")), decodeString(toCharArrayXor("")),
			decodeString(toCharArrayXor("")), decodeString(toCharArrayXor("")),
			decodeString(toCharArrayXor("")), decodeString(toCharArrayXor("")),
			decodeString(toCharArrayXor("")), decodeString(toCharArrayXor("")),
			decodeString(toCharArrayXor("")), decodeString(toCharArrayXor("")),
			decodeString(toCharArrayXor("")), decodeString(toCharArrayXor("")),
			decodeString(toCharArrayXor("")), decodeString(toCharArrayXor("")),
			decodeString(toCharArrayXor("")), decodeString(toCharArrayXor("")),
			decodeString(toCharArrayXor("")), decodeString(toCharArrayXor("")),
			decodeString(toCharArrayXor("")), decodeString(toCharArrayXor("")),
			decodeString(toCharArrayXor("")) };

	/*
	* <code>SnmpRequestSender</code> class constructor.
	*/
	SnmpRequestSender() {
		// Invoke super class constructor
		super(0L);

		Trace.logInfo(messages[1], messages[0]);
	}

	/*
	* Add SnmpRequest object to SNMP requests queue.
	* 
	* @param aRequest the SNMP request as a SnmpRequest object
	* 
	*/
	public synchronized void addRequest(final SnmpRequest aRequest) {
		Trace.logInfo(messages[4], messages[3] + aRequest.getRequestId() + messages[2]);
		// Add SnmpRequest object to SNMP requests queue
		requestQueue.add(aRequest);
	}

	/*
	* Peform threaded task.
	* 
	*/
	protected void performTask() {
		boolean stopLoop = AbstractMibAccess.stopLoops;
		try {
			Assert.isNotEventDispatchThread();

			// Get SNMP request from request queue (wait for specified timeout)
			SnmpRequest aRequest = (SnmpRequest)requestQueue.remove(ThreadSnmpService
					.getTimeoutMillis());
			Trace.logInfo(messages[11], messages[9] + aRequest.getRequestId() + messages[12]);

			// Create SNMP message
			AsnSequence message = new AsnSequence();
			// Add version field (SNMP v1)
			message.add(new AsnInteger32(0));
			// Add community name
			message.add(new AsnOctetString(aRequest.getCommunity()));
			// Add protocol data unit portion
			Integer requestId = new Integer(aRequest.getRequestId());
			AsnSequence pdu = new AsnSequence(aRequest.getRequestType());
			// Add request id. Set other fields to default value of zero
			pdu.add(new AsnInteger32(requestId.intValue()));
			pdu.add(new AsnInteger32(0));
			pdu.add(new AsnInteger32(0));
			message.add(pdu);
			// Add list of variable bindings (pairs of information identifiers
			// and their corresponding values)
			AsnSequence varBindList = new AsnSequence();
			pdu.add(varBindList);
			// Get list of variable bindings for request
			VarBindList varbinds = aRequest.getVarBindList();
			// Add variable bindings (name/value pairs) to variable binding list
			int index = 0;
			while (index < varbinds.size()) {
				// Create variable binding list
				AsnSequence varbind = new AsnSequence();
				varBindList.add(varbind);
				// Get variable binding at index from variable binding list
				VarBind varbindAtIndex = varbinds.varbindAt(index);
				// Add variable binding name to variable binding list
				varbind.add(varbindAtIndex.getOidName());
				Trace.logInfo(messages[21], messages[13] + aRequest.getRequestId()
						+ messages[22] + varbindAtIndex.getOidName().getStringValue());
				// Add variable binding value to variable binding list
				varbind.add(varbindAtIndex.getAsnObject());
				index++;
				// Leave the loop when the shared flag is set
				if (stopLoop) {
					break;
				}
			}

			// Create a byte array output stream and write SNMP message
			ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
			DataOutputStream byteOutputStream = new DataOutputStream(byteOut);
			message.encodeTag(byteOutputStream);
			AsnSequence.encodeLength(byteOutputStream, message.getSizeOfValueField());
			message.encodeValue(byteOutputStream);

			// Generate UDP packet for SNMP message
			byte[] data = byteOut.toByteArray();
			DatagramPacket packet = new DatagramPacket(data, data.length, aRequest.getAddress(),
					ThreadSnmpService.SNMP_REQUEST_PORT);

			// send the UDP packet (i.e. send SNMP request)
			Trace.logInfo(messages[19], messages[20] + aRequest.getRequestId());
			ThreadSnmpService.getSocket().send(packet);

		} catch (ExceptionNoValue eNoValue) {
			// Waiting for a request in the queue timed out.
		} catch (IOException eIO) {
			Trace.logError(messages[15], messages[16] + eIO.getMessage());
		} catch (ExceptionSnmpInvalidMessage eInvalidMsg) {
			Trace.logError(messages[14], messages[23] + eInvalidMsg.getMessage());
		} catch (ExceptionInvalidIndex eInvalidIndex) {
			Trace.logError(messages[17], messages[7] + eInvalidIndex.getMessage());
		} catch (ExceptionInvalidArgument eInvalidArg) {
			Trace.logError(messages[18], messages[10] + eInvalidArg.getMessage());
		} catch (Exception e) {
			// Unexpected exception, report error and continue
			Trace.logError(messages[24], messages[8] + e.getMessage());
		}
	}

	/**
	* Perform class cleanup operations.
	* 
	*/
	protected void cleanup() {
		try {
			Trace.logInfo(messages[6], messages[5]);
		} catch (Exception e) {
		}
	}

	private static char[] toCharArrayXor(String str) {
		char[] xorChars = str.toCharArray();
		if (xorChars.length == 1)
			xorChars[0] ^= 24;
		return xorChars;
	}

	private static String decodeString(char[] encString) {
		char xorChar = 0;
		for (int xorTracker = 0, nEncString = encString.length; xorTracker < nEncString; xorTracker++) {
			switch (xorTracker % 5) {
				case 0:
					xorChar = 105;
					break;
				case 1:
					xorChar = 84;
					break;
				case 2:
					xorChar = 5;
					break;
				case 3:
					xorChar = 119;
					break;
				case 4:
				default:
					xorChar = 24;
					break;
			}
			encString[xorTracker] ^= xorChar;
		}
		return new String(encString).intern();
	}
}
