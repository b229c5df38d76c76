package com.valtarex.protocols.asmp;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionInvalidArgument;
import com.valtarex.lib.exceptions.ExceptionNoValue;
import com.valtarex.lib.util.BlockingQueue;
import com.valtarex.lib.util.ThreadContinuous;
import com.valtarex.protocols.snmp.AsnOctetString;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * This class implements the thread for the transmit aspect of ThreadAsmpSession.
 * It processes requests inserted into a queue and writes them to the output stream.
 */
public class ThreadAsmpTx extends ThreadContinuous
{
	//Queue of requests waiting to be sent
	private BlockingQueue requestQueue = new BlockingQueue();
	//Whether or not connection is open
	private boolean open = true;
	//Stream to write data to
	private OutputStream output = null;

	static private final String[] encodedStrings =
			{decode(prep("")), decode(prep("")), decode(prep("")),
					decode(prep("")), decode(prep(""))
					, decode(prep("")), decode(prep("")),
					decode(prep("")), decode(prep("")),
					decode(prep("")), decode(prep(""))};

	/**
	 * Creates the transmit thread.
	 * 
	 * @param address Address used in the thread name.
	 * @param stream Stream to write data out on.
	 */
	ThreadAsmpTx(String address, OutputStream stream)
	{
		//Call the superclass constructor
		super(5);
		//Log the create
		Trace.logFine(encodedStrings[4], encodedStrings[2]);
		//Set the name
		this.setName(encodedStrings[3] + address + "");
		//Save the stream
		output = stream;
	}

	/**
	 * Submits a request to the TX queue.
	 * 
	 * @param request Request to send.
	 * @throws IOException Thrown if the connection is no longer open.
	 */
	void submit(AsmpRequest request) throws IOException
	{
		if (open)
		{
			requestQueue.add(request);
			if (ThreadAsmpSession.controlFlag == 0)
			{
				return;
			}
		}
		throw new IOException();
	}

	/**
	 * @see com.valtarex.lib.util.ThreadContinuous#performTask()
	 */
	protected void performTask()
	{
		//Catch all exceptions and close the connection
		try
		{
			try
			{
				//Pull a request out of the queue
				AsmpRequest transmitRequest = (AsmpRequest) requestQueue.remove(1000L);
				//Create a place to store the response stream
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				//Create a data output so we can append the proper format to the command
				DataOutputStream dos = new DataOutputStream(baos);
				//Write the version number
				dos.writeByte(0x01);
				//Write the header identifier
				dos.writeBytes(encodedStrings[6]);
				//Write the sequence number
				dos.writeShort(transmitRequest.getSequence());
				//Write the command
				dos.writeByte(transmitRequest.getCommandID());
				//The the transmit request data
				byte[] transmitData = transmitRequest.getData();
				//Write the length of the payload
				dos.writeInt(transmitData.length);
				//Write the payload
				dos.write(transmitData);
				//Write a <cr> terminator
				dos.writeByte(0x0d);
				//Get the final payload in a data form
				byte[] bytes = baos.toByteArray();
				//Create an ASN.1 value object with the payload data
				AsnOctetString asnValue = new AsnOctetString(transmitData);
				//Display the packet being sent
				Trace.logFine(encodedStrings[9], encodedStrings[7] + asnValue.getStringValue());
				//Send the payload
				output.write(bytes);
				output.flush();
			}
			catch (ExceptionInvalidArgument e)
			{
				Trace.logError(encodedStrings[10], e.getMessage());
			}
			catch (ExceptionNoValue e)
			{
			}
		}
		catch (IOException e)
		{
			//Log the error
			Trace.logError(encodedStrings[8], encodedStrings[5] + e.getMessage());
			//Drop the stream
			output = null;
			//Clear the connection
			open = false;
		}
	}

	/**
	 * @see com.valtarex.lib.util.ThreadContinuous#cleanup()
	 */
	protected void cleanup()
	{
		//Log it
		try
		{
			Trace.logFine(encodedStrings[1], encodedStrings[0]);
		}
		catch (Exception e)
		{
		}
	}

	private static char[] prep(String s)
	{
		char[] c = s.toCharArray();
		if (c.length < 2)
		{
			c[0] ^= 25;
		}
		return c;
	}

	private static String decode(char[] c)
	{
		for (int i = 0, l = c.length; i < l; ++i)
			c[i] ^= (i % 5 == 3) ? 59 :
					(i % 5 == 2) ? 51 : (i % 5 == 1) ? 16 : (i % 5 == 0) ? 15 : 25;
		return new String(c).intern();
	}
}
