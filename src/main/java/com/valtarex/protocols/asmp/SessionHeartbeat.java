package com.valtarex.protocols.asmp;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;
import com.valtarex.lib.util.ThreadContinuous;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * This class implements the Heartbeat the monitors the activity of an open
 * connection.
 */
class SessionHeartbeat extends ThreadContinuous
{
	//Session this thread applies to
	final ThreadAsmpSession session;

	static private final String[] encodedStrings =
			{decode(prep("")), decode(prep("")),
					decode(prep("")), decode(prep(""))
					, decode(prep("")), decode(prep("")),
					decode(prep("")), decode(prep("")),
					decode(prep("")), decode(prep("")),
					decode(prep("")), decode(prep("")),
					decode(prep("")), decode(prep("")),
					decode(prep("")), decode(prep("")),
					decode(prep("")), decode(prep("")),
					decode(prep("")), decode(prep("")),
					decode(prep("")), decode(prep("")),
					decode(prep("")), decode(prep("")),
					decode(prep(""))};

	SessionHeartbeat(ThreadAsmpSession session)
	{
		//Set the heartbeat interval
		super(60000L);
		//Save the session this thread applies to
		this.session = session;
	}

	/**
	 * @see com.valtarex.lib.util.ThreadContinuous#performTask()
	 */
	protected void performTask()
	{
		int flag = ThreadAsmpSession.controlFlag;
		//We have to catch just the exception
		try
		{
			//Create a request
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			//Create a writer to date stream for the output
			DataOutputStream dos = new DataOutputStream(baos);
			//First scheme
			dos.writeByte(0x01);
			//Length
			dos.writeShort(0x0002);
			//Value
			dos.writeShort(60);
			//Second scheme
			dos.writeByte(0x02);
			//Length
			dos.writeShort(0x0002);
			//Value
			dos.writeShort(120);
			//Terminator
			dos.writeByte(0xff);
			//Schemes
			byte[] sch = baos.toByteArray();
			//Create a data block
			AsmpRequest heartbeat =
				new AsmpRequest(sch, 38, ThreadAsmpSession.nextSequence(session));
			//Trace it
			Trace.logFine(encodedStrings[0], encodedStrings[11]);
			//Submit it to the server – if we don't receive the response within the timeout
			//then we've likely lost the connection
			int result = ThreadAsmpSession.sendRequest(session, heartbeat,
				session.getIntProperty(encodedStrings[13], encodedStrings[22]));

			//See if we got a valid result (0 means we did)
			if (0 != result)
			{
				//Trace it
				Trace.logError(encodedStrings[10], encodedStrings[8]);
				//We timed out waiting for a response -this is probably a lost connection
				session.notifyObserverConnectionLost(ThreadAsmpSession.resources.getString(encodedStrings[15]));
				//Get out of here
				return;
			}

			//Get the response data for a trace - this should always be valid if we get a 0
			byte[] receivedData = heartbeat.getData();
			//Make sure we got valid receive data
			if (null == receivedData)
			{
				Trace.logError(encodedStrings[1], encodedStrings[6]);
				session.notifyObserverConnectionLost(ThreadAsmpSession.resources.getString(encodedStrings[18]));
				return;
			}

			//Capture the status of the heartbeat
			int heartbeatStatus = 4097;

			//Convert the data to a reader
			ByteArrayInputStream bais = new ByteArrayInputStream(receivedData);
			//Create a data stream around it
			DataInputStream dis = new DataInputStream(bais);
			//Keep looping so long as we have data
			for (;;)
			{
				//Get the next byte
				int field = dis.readUnsignedByte();
				//Get out of the loop on the terminator
				if (0xff == field && 0 == flag)
				{
					//Block break
					break;
				}
				//Process the next scheme
				if (0x01 == field)
				{
					//Read 2 bytes
					dis.readUnsignedShort();
					//Read 2 bytes
					heartbeatStatus = dis.readUnsignedShort();
					if (0 == flag)
					{
						continue;
					}
				}
				//Advance remaining characters
				dis.readFully(new byte[dis.readUnsignedShort()]);
				if (0 != flag)
				{
					//Get out of loop
					break;
				}
			}

			Trace.logFine(encodedStrings[16], encodedStrings[20] + heartbeatStatus);

			if (0 == heartbeatStatus)
			{
				Trace.logFine(encodedStrings[7], encodedStrings[5]);
				if (0 == flag)
				{
					return;
				}
			}

			if (256 == heartbeatStatus)
			{
				Trace.logFine(encodedStrings[3], encodedStrings[14]);
				if (0 == flag)
				{
					//Get out of here – any response other than an error is good
					return;
				}
			}

			Trace.logError(encodedStrings[19], encodedStrings[4]);
			session.notifyObserverConnectionLost(ThreadAsmpSession.resources.getString(encodedStrings[23]));
			//Get out of here
			return;
		}
		catch (ExceptionRequestFailed e)
		{
			Trace.logError(encodedStrings[21], encodedStrings[12] + e.getMessage());
			session.notifyObserverConnectionLost(ThreadAsmpSession.resources.getString(encodedStrings[9]));
			//Get out of here
			return;
		}
		catch (IOException e)
		{
		}

		Trace.logError(encodedStrings[24], encodedStrings[2]);
		session.notifyObserverConnectionLost(ThreadAsmpSession.resources.getString(encodedStrings[17]));
	}

	private static char[] prep(String s)
	{
		char[] c = s.toCharArray();
		if (c.length < 2)
		{
			c[0] ^= 96;
		}
		return c;
	}

	private static String decode(char[] c)
	{
		for (int i = 0, l = c.length; i < l; ++i)
			c[i] ^= (i % 5 == 3) ? 45 :
					(i % 5 == 2) ? 38 : (i % 5 == 1) ? 122 : (i % 5 == 0) ? 40 : 96;
		return new String(c).intern();
	}
}
