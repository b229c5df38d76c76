/*
 * Reads ASMP packets from a session's input stream on a ThreadContinuous thread and queues each
 * complete packet as an AsmpRequest for pollRequest to take. Each performTask call parses one
 * frame in a fixed order: a 1-byte version, a 4-byte header code, a 2-byte packet id, a 1-byte
 * message code, a 4-byte payload length, the payload and a closing byte of 13. A frame that fails
 * a check is dropped, and the next call reads from wherever the stream now stands. A read
 * exception reports the lost connection to the session and, in most cases, stops the thread and
 * marks it disconnected.
 */
package com.valtarex.protocols.asmp;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionInvalidArgument;
import com.valtarex.lib.exceptions.ExceptionNoValue;
import com.valtarex.lib.util.BlockingQueue;
import com.valtarex.lib.util.ThreadContinuous;
import com.valtarex.protocols.snmp.AsnOctetString;

import java.io.DataInputStream;
import java.util.ResourceBundle;

/** Receives messages from the target device.
 */
public class ThreadAsmpRx extends ThreadContinuous
{

  /**
   * Constructor.
   */
  ThreadAsmpRx(ThreadAsmpSession asmpSession, DataInputStream asmpInputStream)
  {
    // MSGLOOP_SLEEP_TIME (5 ms) goes to the base class. The thread name includes the session's
    // target address, so each connection's receiver has its own name.
    super(MSGLOOP_SLEEP_TIME);
    Trace.logFine(messages[1], messages[3]);
    setName(messages[2] + asmpSession.getTargetAddress().toString() + "");

    // The stream and session must be set before performTask runs. connected starts true here, and
    // only the failure path in performTask sets it to false.
    input = asmpInputStream;
    session = asmpSession;
    connected = true;
  }

  /**
   * Takes one request off the queue that performTask fills, blocking for up to 1000 ms. An
   * ExceptionInvalidArgument from the queue is logged and rethrown as ExceptionNoValue, so callers
   * have a single exception type to handle.
   */
  AsmpRequest pollRequest() throws ExceptionNoValue
  {
    Object value = null;

    // Polls the queue for a single request, waiting up to one second.

    try
    {
      value = messageQueue.remove(1000L);
    }
    catch (ExceptionInvalidArgument e)
    {
      Trace.logError(messages[0], e.getMessage(), e);
      throw new ExceptionNoValue();
    }

    // This class only ever adds AsmpRequest objects to messageQueue, so the cast holds for
    // anything taken from it. A null value passes through the cast as null.
    return ((AsmpRequest) value);
  }

  protected void performTask()
  {
    // The first byte of every frame must equal this version code. For any other value the method
    // returns after consuming that one byte.
    final byte ASMP_VERSION_CODE = 0x01;

    try
    {
      Trace.logFine(messages[19], messages[32]);

      // check the version code
      byte version = input.readByte();

      // if we read an invalid version, this packet is bad. Just return.
      if (version != ASMP_VERSION_CODE)
        return;

      Trace.logFine(messages[23], messages[34]);

      // read the header code : 4 bytes
      Trace.logFine(messages[7], messages[14]);
      // The 4 header bytes are made into a String with the platform default charset. The String is
      // then compared, ignoring case, with a fixed entry of messages, and a mismatch drops the
      // frame.
      byte b[] = new byte[4];
      input.readFully(b, 0, 4);
      String headerCode = new String(b);

      Trace.logFine(messages[28], messages[5] + headerCode);

      // check the header code
      if (!headerCode.equalsIgnoreCase(messages[17]))
      {
        Trace.logError(messages[37], messages[12]);
        return;
      }

      // readUnsignedShort gives the packet id as 0 to 65535 from two big-endian bytes, and
      // readUnsignedByte gives the message code as 0 to 255, so neither value can be negative.
      Trace.logFine(messages[35], messages[31]);

      // read the message id : 2 bytes
      int packetId = input.readUnsignedShort();
      Trace.logFine(messages[4], messages[43] + packetId);

      Trace.logFine(messages[13], messages[15]);

      // read the message code : 1 byte
      int messageCode = input.readUnsignedByte();
      Trace.logFine(messages[29], messages[8] + messageCode);

      Trace.logFine(messages[39], messages[9]);

      // read the size of the payload : 4 bytes
      int payloadSize = input.readInt();
      // readInt is signed and big-endian. The check below only caps the size at 262144 bytes (256
      // × 1024). A negative size passes that check, and then the array allocation throws
      // NegativeArraySizeException, which the catch block handles like a read failure.
      Trace.logFine(messages[38], messages[40] + payloadSize);

      // do a just-in-case-check to avoid spurious big array allocation
      if (payloadSize > 256 * 1024)
      {
        Trace.logError(messages[26], messages[41]);
        return;
      }

      Trace.logFine(messages[22], messages[36]);

      // read the payload
      byte[] payload = new byte[payloadSize];
      // readFully blocks until all payloadSize bytes have arrived, or throws EOFException if the
      // stream ends first. A size of zero reads nothing and leaves an empty payload.
      input.readFully(payload, 0, payloadSize);

      Trace.logFine(messages[42], messages[30]);

      Trace.logFine(messages[27], messages[25]);

      // read the end term code
      byte end = input.readByte();
      // The frame must end with byte 13. If it does not, the parsed id, code and payload are
      // discarded and nothing is queued.
      if (end != 13)
      {
        Trace.logError(messages[10], messages[18] + end);
        return;
      }

      Trace.logFine(messages[33], messages[24]);

      // At this point we have the packet id, message code, and the value.
      // create a new request and save them
      AsmpRequest request = new AsmpRequest(payload, messageCode, packetId);
      // The AsnOctetString wraps the same payload only so it can be written to the trace. The
      // queued request is built from payload, messageCode and packetId.
      AsnOctetString x = new AsnOctetString(payload);
      Trace.logFine(messages[21], messages[16] + x.getStringValue());

      // add it to the queue
      messageQueue.add(request);
    }
    catch (Exception e)
    {
      // Any exception lands here, including EOF from a closed stream or a failed allocation. The
      // session's observer is told the connection was lost, with a localized text looked up in
      // resourceBundle.
      Trace.logFine(messages[11], messages[20] + e.getMessage());

      session.notifyObserverConnectionLost(resourceBundle.getString(messages[6]));

        try
        {

          // One case keeps the stream and thread running: a backward-compatible SSL session whose
          // setup is not yet complete. In every other case input is cleared, connected becomes
          // false and the thread is stopped, so later isConnected calls return false.
          if (session.isSslConnection())
          {
            if (session.isBackwardCompatible()
              && !session.isSessionSetupComplete())
            {
              // leave the connection open
            }
            else
            {
              input = null;
              connected = false;
              stopThread();
            }
          }
          else
          {
            input = null;
            connected = false;
            stopThread();
          }

        }
        catch (Exception ex)
        {
          throw ex;
        }

    }
  }

  /**
   * Only writes a trace line. Any exception from Trace is swallowed so that it cannot escape
   * cleanup.
   */
  protected void cleanup()
  {
    try
    {
      Trace.logFine(messages[44], messages[45]);
    }
    catch (Exception e)
    {}
  }

  /**
   * Reports the last value set by the constructor or by the failure path in performTask. cleanup
   * does not change it.
   */
  public boolean isConnected()
  {
    return connected;
  }

  private int                messageCount         = 0;
  /**
   * Shared by performTask, which adds requests, and pollRequest, which removes them.
   */
  private BlockingQueue      messageQueue         = new BlockingQueue();
  private DataInputStream    input                = null;
  private boolean            connected            = false;
  private ThreadAsmpSession  session              = null;

  /** Milliseconds to pause between runs of the message loop.*/
  public final static long   MSGLOOP_SLEEP_TIME   = 5L;

  /** The localized strings specific to this locale */
  static ResourceBundle      resourceBundle       = ResourceBundle
                                                      .getBundle(decodeString(decodeChars("")));
  /**
   * Holds the text passed to the Trace calls and the key used with resourceBundle. It has 46
   * entries, so any index used in this class must stay between 0 and 45.
   */
  private final static String messages[]          = {
                                                        decodeString(decodeChars("")),
                                                        decodeString(decodeChars("")),
                                                        decodeString(decodeChars("")),
                                                        decodeString(decodeChars("")),
                                                        decodeString(decodeChars("")),
                                                        decodeString(decodeChars("")),
                                                        decodeString(decodeChars("")),
                                                        decodeString(decodeChars("")),
                                                        decodeString(decodeChars("")),
                                                        decodeString(decodeChars("")),
                                                        decodeString(decodeChars("")),
                                                        decodeString(decodeChars("")),
                                                        decodeString(decodeChars("")),
                                                        decodeString(decodeChars("")),
                                                        decodeString(decodeChars("")),
                                                        decodeString(decodeChars("")),
                                                        decodeString(decodeChars("")),
                                                        decodeString(decodeChars("")),
                                                        decodeString(decodeChars("")),
                                                        decodeString(decodeChars("")),
                                                        decodeString(decodeChars("")),
                                                        decodeString(decodeChars("")),
                                                        decodeString(decodeChars("")),
                                                        decodeString(decodeChars("")),
                                                        decodeString(decodeChars("")),
                                                        decodeString(decodeChars("")),
                                                        decodeString(decodeChars("")),
                                                        decodeString(decodeChars("")),
                                                        decodeString(decodeChars("")),
                                                        decodeString(decodeChars("")),
                                                        decodeString(decodeChars("")),
                                                        decodeString(decodeChars("")),
                                                        decodeString(decodeChars("")),
                                                        decodeString(decodeChars("")),
                                                        decodeString(decodeChars("")),
                                                        decodeString(decodeChars("")),
                                                        decodeString(decodeChars("")),
                                                        decodeString(decodeChars("")),
                                                        decodeString(decodeChars("")),
                                                        decodeString(decodeChars("")),
                                                        decodeString(decodeChars("")),
                                                        decodeString(decodeChars("")),
                                                        decodeString(decodeChars("")),
                                                        decodeString(decodeChars("")),
                                                        decodeString(decodeChars("")),
                                                        decodeString(decodeChars(""))
                                                   };

  private static char[] decodeChars(String s)
  {
      char ac[] = s.toCharArray();
      if(ac.length < 2)
          ac[0] ^= 0x26;
      return ac;
  }

  private static String decodeString(char ac[])
  {
      char ac1[] = ac;
      int i = ac1.length;
      for(int j = 0; j < i; j++)
      {
          char c = ac1[j];
          int k;
          switch(j % 5)
          {
          case 0:
              k = 122;
              break;

          case 1:
              k = 81;
              break;

          case 2:
              k = 35;
              break;

          case 3:
              k = 66;
              break;

          default:
              k = 38;
              break;
          }
          ac1[j] = (char)(c ^ k);
      }

      return (new String(ac1)).intern();
  }
}
