package com.valtarex.protocols.app;

import com.valtarex.lib.debug.Trace;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * This class represents a raw data packet from the proxy, and handles reading and writing of
 * packets.
 */
public class ProxyPacket
{
    /**
     * Error code indicating no error.
     */
    public static final int ERROR_NONE = 0;

    /**
     * Error code indicating a bad header.
     */
    public static final int ERROR_BAD_HEADER = 1;

    /**
     * Error code indicating that the body length is greater than the maximum.
     */
    public static final int ERROR_BODY_TOO_LONG = 2;

    /**
     * Error code indicating that a field length was greater than the bytes remaining in the packet
     * body.
     */
    public static final int ERROR_FIELD_TOO_LONG = 3;

    /**
     * Error code indicating that a field does not end with a 0xff byte.
     */
    public static final int ERROR_FIELD_NOT_TERMINATED = 4;

    /**
     * The body was not terminated with 0x0d.
     */
    public static final int ERROR_BAD_TRAILER = 5;

    /**
     * Error code indicating the end of stream was reached before packet was complete.
     */
    public static final int ERROR_EOS = 6;
    
    private int errorCode = ERROR_NONE;

    private int cmd;

    private HashMap fields = new HashMap();

    private Map fieldView = fields;

    private int state = STATE_COMPLETE;

    private byte[] buffer;

    private int offset = 0;

    private static final int STATE_INIT = 0;

    private static final int STATE_READ_BODY = 1;

    private static final int STATE_COMPLETE = 2;

    private static final String[] strings = {

            "VAPP", decodeString(toCharArray("")),
            decodeString(toCharArray("")), decodeString(toCharArray("")),
            decodeString(toCharArray("")), "VAPP",
            decodeString(toCharArray("")), decodeString(toCharArray("")),
            decodeString(toCharArray("")), decodeString(toCharArray("")),
            decodeString(toCharArray("")), decodeString(toCharArray("")),
            ", error=", ", fields={",
            "}]", ", ",
            "ProxyPacket[cmd=", "=", };

    /**
     * Creates an empty packet to be filled by calls to <code>read</code>. Fields of such a
     * packet cannot be added or removed.
     */
    public ProxyPacket()
    {
        this.state = STATE_INIT;
        this.buffer = new byte[AppConstants.HEADER_LEN];
        this.offset = 0;
        fieldView = Collections.unmodifiableMap(fields);
    }

    /**
     * Creates a packet with the specified command id.
     * 
     * @param cmd the command of this packet.
     */
    public ProxyPacket(int cmd)
    {
        this.cmd = cmd;
    }

    /**
     * @return a string representation of this packet.
     */
    @Override
    public String toString()
    {
        String fieldString = "";
        byte[] value;
        String valueString;
        String vStr;
        String ending;

        for (Iterator fi = fields.keySet().iterator(); fi.hasNext();)
        {
            Object k = fi.next();
            value = (byte[])fields.get(k);
            valueString = "";

            for (int i = 0; i < value.length; ++i)
            {
                vStr = Integer.toHexString((int)(value[i] & 0xff));
                if (vStr.length() == 1)
                {
                    valueString += "0" + vStr;
                }
                else
                {
                    valueString += vStr;
                }
            }

            ending = strings[17];
            fieldString += k + ending + valueString + strings[15];
        }

        if (fieldString.length() > 0)
        {
            fieldString = fieldString.substring(0, fieldString.length() - 2);
        }

        return strings[16] + cmd + strings[12] + errorCode + strings[13]
                + fieldString + strings[14];
    }

    /**
     * @return <code>true</code> if no error occurred while reading this packet.
     */
    public boolean isValid()
    {
        return errorCode == ERROR_NONE;
    }

    /**
     * @return the error code of the packet reader. Packets from streams should be examined for
     *         error codes before use.
     * @see ProxyPacket#ERROR_BAD_HEADER
     * @see ProxyPacket#ERROR_BODY_TOO_LONG
     * @see ProxyPacket#ERROR_FIELD_TOO_LONG
     * @see ProxyPacket#ERROR_FIELD_NOT_TERMINATED
     * @see ProxyPacket#ERROR_EOS
     */
    public int getErrorCode()
    {
        return errorCode;
    }

    /**
     * @return the command id of this packet.
     * @exception UnsupportedOperationException if this packet is not complete.
     */
    public int getCmd()
    {
        if (!isComplete())
        {
            throw new UnsupportedOperationException(strings[11]);
        }

        return cmd;
    }

    /**
     * Adds a field to this packet. If the field id already exists, then the value is replaced.
     * 
     * @param id the id of the field to add.
     * @param value the value of the field to add.
     */
    public void addField(int id, byte value[])
    {
        fieldView.put(new Integer(id), value);
    }

    /**
     * Removes a field from this packet.
     * 
     * @param id the id of the field to remove.
     */
    public void removeField(int id)
    {
        fieldView.remove(new Integer(id));
    }

    /**
     * @param id the id of the field in question.
     * @return <code>true</code> if the field associated with the given id exists.
     * @exception UnsupportedOperationException if this packet is not complete.
     */
    public boolean containsField(int id)
    {
        if (!isComplete())
        {
            throw new UnsupportedOperationException(strings[1]);
        }

        return fieldView.containsKey(new Integer(id));
    }

    /**
     * @param id the id of the field in question.
     * @return the value of the field, or <code>null</code> if the field does not exist.
     * @exception UnsupportedOperationException if this packet is not complete.
     */
    public byte[] getField(int id)
    {
        if (!isComplete())
        {
            throw new UnsupportedOperationException(strings[3]);
        }

        return (byte[])fieldView.get(new Integer(id));
    }

    /**
     * @return an iterator of the field ids in this packet. This can be used in conjunction with
     *         <code>getField()</code> to operate on all fields in a packet. There is no
     *         guarantee assoicated with the order of field ids.
     * @exception UnsupportedOperationException if this packet is not complete.
     */
    public Iterator getFieldIds()
    {
        if (!isComplete())
        {
            throw new UnsupportedOperationException(strings[2]);
        }

        return fieldView.keySet().iterator();
    }

    /**
     * @return <code>true</code> if this packet has been fully read from a stream, or if it was
     *         constructed in code. If <code>false</code>, then additional calls to
     *         <code>read</code> are necessary.
     */
    public boolean isComplete()
    {
        return state == STATE_COMPLETE;
    }

    /**
     * Reads some data from the channel. If a packet has not been fully read, then additional
     * calls to this method are necessary to construct a packet.
     * 
     * @param channel the source of the data for the packet.
     * @exception IOException if an error occurs when reading data from the channel.
     * @exception UnsupportedOperationException if this method is called when the packet is
     *                complete.
     */
    public void read(SocketChannel channel) throws IOException
    {
        if (isComplete())
        {
            Trace.logError(strings[6], strings[9]);
            throw new UnsupportedOperationException(strings[7]);
        }

        int count;
        ByteBuffer bb;

        while (state != STATE_COMPLETE)
        {
            bb = ByteBuffer.allocate(buffer.length - offset);

            count = channel.read(bb);

            if (count <= 0)
            {
                if (count == -1)
                {
                    Trace.logError(strings[8], strings[10]);
                    errorCode = ERROR_EOS;
                    state = STATE_COMPLETE;
                }

                break;
            }

            bb.flip();
            count = bb.remaining();
            bb.get(buffer, offset, count);
            offset += count;

            // we can't read anymore, so attempt to process the buffer.
            if (offset == buffer.length)
            {
                switch (state)
                {
                    case STATE_INIT:
                        parseHeader();
                        break;
                    case STATE_READ_BODY:
                        parseBody();
                        break;
                }
            }
        }
    }

    private void parseHeader()
    {
        if (buffer[0] != AppConstants.SOH)
        {
            errorCode = ERROR_BAD_HEADER;
            state = STATE_COMPLETE;
            return;
        }

        byte[] tokenBytes = strings[0].getBytes();

        for (int i = 1; i <= tokenBytes.length; ++i)
        {
            if (tokenBytes[i - 1] != buffer[i])
            {
                errorCode = ERROR_BAD_HEADER;
                state = STATE_COMPLETE;
                return;
            }
        }

        cmd = buffer[AppConstants.CMD_OFFSET] & 0xff;
        int bodyLength = 0;

        for (int i = 0; i < AppConstants.RECORD_LENGTH_FIELD_LENGTH; ++i)
        {
            bodyLength <<= 8;
            bodyLength |= buffer[AppConstants.RECORD_LEN_OFFSET + i] & 0xff;
        }

        if (bodyLength < 0 || bodyLength > AppConstants.MAX_SIZE)
        {
            errorCode = ERROR_BODY_TOO_LONG;
            state = STATE_COMPLETE;
            return;
        }

        buffer = new byte[bodyLength + AppConstants.TRAILER_LEN];
        offset = 0;
        state = STATE_READ_BODY;
    }

    private void parseBody()
    {
        int index = 0;
        int bodyLength = buffer.length - 1;

        if (buffer[bodyLength] != AppConstants.TRAILER)
        {
            errorCode = ERROR_BAD_TRAILER;
            state = STATE_COMPLETE;
            return;
        }

        int fid, fieldLength;
        byte fieldBytes[];

        while (index < bodyLength)
        {
            if (index + 3 > bodyLength)
            {
                errorCode = ERROR_FIELD_TOO_LONG;
                state = STATE_COMPLETE;
                return;
            }
            fid = (buffer[index++] & 0xff);
            fieldLength = (buffer[index++] & 0xff) << 8;
            fieldLength |= (buffer[index++] & 0xff);

            if (index + fieldLength + 1 > bodyLength)
            {
                errorCode = ERROR_FIELD_TOO_LONG;
                state = STATE_COMPLETE;
                return;
            }

            fieldBytes = new byte[fieldLength];
            System.arraycopy(buffer, index, fieldBytes, 0, fieldLength);
            index += fieldLength;
            fields.put(new Integer(fid), fieldBytes);

            if (buffer[index++] != (byte)AppConstants.FIELD_TERM)
            {
                errorCode = ERROR_FIELD_NOT_TERMINATED;
                state = STATE_COMPLETE;
                return;
            }
        }

        state = STATE_COMPLETE;
        buffer = null;
    }

    /**
     * @return This packet as a byte array.
     * @exception UnsupportedOperationException if this packet is not complete.
     */
    public byte[] toByteArray()
    {
        if (state != STATE_COMPLETE)
        {
            throw new UnsupportedOperationException(strings[4]);
        }

        int fid;

        try
        {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            Iterator iter = getFieldIds();
            byte[] fieldBytes;

            while (iter.hasNext())
            {
                fid = ((Integer)iter.next()).intValue();
                fieldBytes = (byte[])getField(fid);

                dos.writeByte(fid);
                dos.writeShort(fieldBytes.length);
                dos.write(fieldBytes);
                dos.writeByte(AppConstants.FIELD_TERM);
            }

            dos.close();
            fieldBytes = baos.toByteArray();
            baos.reset();

            dos = new DataOutputStream(baos);
            dos.writeByte(AppConstants.SOH);
            dos.writeBytes(strings[5]);
            dos.writeByte(cmd);
            dos.writeInt(fieldBytes.length);
            dos.write(fieldBytes);
            dos.writeByte(AppConstants.TRAILER);
            dos.close();

            return baos.toByteArray();
        }
        catch (IOException ioe)
        {
            throw new RuntimeException(ioe);
        }
    }
    
    private static char[] toCharArray(String s)
    {
        char[] chars = s.toCharArray();
        if (chars.length == 1)
        {
            chars[0] = (char) (chars[0] ^ 3);
        }
        return chars;
    }
    
    private static String decodeString(char[] source)
    {
        for (int i = 0, length = source.length; i < length; ++i)
        {
            source[i] = (char) (source[i] ^ getMask(i));;
        }
        return new String(source).intern();
    }
    
    private static int getMask(int i)
    {
        switch (i % 5)
        {
            case 0:
                return 0x3d;
            case 1:
                return 0x25;
            case 2:
                return 0x6d;
            case 3:
                return 0x6b;
            default:
                return 0x3;
        }
    }
}
