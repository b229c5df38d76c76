/*
 * Encodes and decodes framed messages: a marker byte of 1, the six-character identifier ADSAP2, a
 * command byte, a four-byte record length, the fields, and a closing byte of 13. Each field is an
 * id byte, a two-byte data length and the data, and a non-empty field list ends with a byte of
 * 255. readMessage checks the frame, splits the record into MessageField objects and passes them
 * to createMessage, which picks the subclass from the command byte. The typed getters look up a
 * field by id and convert its bytes through MessageField, throwing ExceptionRequestFailed when the
 * field is missing or will not convert.
 */
package com.valtarex.protocols.adsap2;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionNotSupported;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;
import com.valtarex.protocols.snmp.AsnObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.Vector;

public class Adsap2Message
    implements InterfaceAdsap2
{

    /**
     * A null field list becomes an empty Vector, so the other methods can loop over _fields
     * without null checks.
     */
    protected Adsap2Message(int commandID, Vector fields)
    {
        _commandID = 0;
        _fields = null;
        _commandID = commandID;
        _fields = fields;
        if(_fields == null)
            _fields = new Vector();
    }

    public int getCommandId()
    {
        return _commandID;
    }

    /**
     * Gives the byte count of the record section that toByteArray writes after the length word and
     * readMessage reads back. For fields with 4 and 10 data bytes it gives (4+3)+(10+3)=20, plus 1
     * for the marker, so 21; with no fields it gives 0. When skipLoopFlag is set, only the first
     * field is counted.
     */
    public int getRecordLength()
    {
        boolean skipLoop = skipLoopFlag;
        int len = 0;
        for(Enumeration _enum = _fields.elements(); _enum.hasMoreElements();)
        {
            MessageField mf = (MessageField)_enum.nextElement();
            // field id (1 byte) + field length (2 bytes) + data
            len += mf.getFieldData().length + 1 + 2;
            if(skipLoop)
                break;
        }

        // trailing end-of-fields marker
        if(len != 0)
            len++;
        return len;
    }

    /**
     * Compares ids by value against every field in list order and stops at the first match.
     */
    public boolean isFieldAvailable(int fieldID)
    {
        for(Enumeration _enum = _fields.elements(); _enum.hasMoreElements();)
        {
            MessageField mf = (MessageField)_enum.nextElement();
            if(mf.getFieldId() == fieldID)
                return true;
        }

        return false;
    }

    public int getNumberOfFields()
    {
        return _fields.size();
    }

    /**
     * Returns the first field with the given id, or null. If ids are duplicated, the later fields
     * can't be reached through the typed getters.
     */
    private MessageField findField(int fieldId)
    {
        for(Enumeration _enum = _fields.elements(); _enum.hasMoreElements();)
        {
            MessageField field = (MessageField)_enum.nextElement();
            if(field.getFieldId() == fieldId)
                return field;
        }

        return null;
    }

    /**
     * The field must exist and MessageField.getShort must give a non-null value, or an error is
     * traced and ExceptionRequestFailed thrown. Short.intValue keeps the sign, so a stored 0xFFFF
     * comes back as -1.
     */
    public int getFieldDataShort(int fieldId)
        throws ExceptionRequestFailed
    {
        MessageField field = findField(fieldId);
        if(field == null)
        {
            Trace.logError(Adsap2Message.strings[77], Adsap2Message.strings[76] + fieldId + "");
            throw new ExceptionRequestFailed();
        }
        Short s = field.getShort();
        if(s == null)
        {
            Trace.logError(Adsap2Message.strings[78], Adsap2Message.strings[75]);
            throw new ExceptionRequestFailed();
        }
        return s.intValue();
    }

    /**
     * Same lookup and failure rules as getFieldDataShort, with the value converted through
     * MessageField.getLong.
     */
    public long getFieldDataLong(int fieldId)
        throws ExceptionRequestFailed
    {
        MessageField field = findField(fieldId);
        if(field == null)
        {
            Trace.logError(Adsap2Message.strings[7], Adsap2Message.strings[5] + fieldId + "");
            throw new ExceptionRequestFailed();
        }
        Long l = field.getLong();
        if(l == null)
        {
            Trace.logError(Adsap2Message.strings[6], Adsap2Message.strings[4]);
            throw new ExceptionRequestFailed();
        }
        return l.longValue();
    }

    /**
     * Byte.intValue keeps the sign, so a stored byte of 200 is returned as -56. A caller that
     * needs 0..255 must mask with 0xFF.
     */
    public int getFieldDataByte(int fieldId)
        throws ExceptionRequestFailed
    {
        MessageField field = findField(fieldId);
        if(field == null)
        {
            Trace.logError(Adsap2Message.strings[16], Adsap2Message.strings[14] + fieldId + "");
            throw new ExceptionRequestFailed();
        }
        Byte b = field.getByte();
        if(b == null)
        {
            Trace.logError(Adsap2Message.strings[13], Adsap2Message.strings[15]);
            throw new ExceptionRequestFailed();
        }
        return b.intValue();
    }

    /**
     * Throws ExceptionRequestFailed, not null, when the field is missing or getUTF gives null, so
     * callers can use the result directly.
     */
    public String getFieldDataUTF(int fieldId)
        throws ExceptionRequestFailed
    {
        MessageField field = findField(fieldId);
        if(field == null)
        {
            Trace.logError(Adsap2Message.strings[3], Adsap2Message.strings[0] + fieldId + "");
            throw new ExceptionRequestFailed();
        }
        String str = field.getUTF();
        if(str == null)
        {
            Trace.logError(Adsap2Message.strings[1], Adsap2Message.strings[2]);
            throw new ExceptionRequestFailed();
        }
        return str;
    }

    /**
     * Converts the field bytes with MessageField.getX509Cert and treats a null result as a failed
     * request.
     */
    public X509Certificate getFieldDataX509Cert(int fieldId)
        throws ExceptionRequestFailed
    {
        MessageField field = findField(fieldId);
        if(field == null)
        {
            Trace.logError(Adsap2Message.strings[70], Adsap2Message.strings[67] + fieldId + "");
            throw new ExceptionRequestFailed();
        }
        X509Certificate x509Cert = field.getX509Cert();
        if(x509Cert == null)
        {
            Trace.logError(Adsap2Message.strings[69], Adsap2Message.strings[68]);
            throw new ExceptionRequestFailed();
        }
        return x509Cert;
    }

    /**
     * The key is taken from the field through getX509PublicKey, and a null result counts as a
     * failure.
     */
    public PublicKey getFieldDataPublicKey(int fieldId)
        throws ExceptionRequestFailed
    {
        MessageField field = findField(fieldId);
        if(field == null)
        {
            Trace.logError(Adsap2Message.strings[64], Adsap2Message.strings[63] + fieldId + "");
            throw new ExceptionRequestFailed();
        }
        PublicKey publicKey = field.getX509PublicKey();
        if(publicKey == null)
        {
            Trace.logError(Adsap2Message.strings[65], Adsap2Message.strings[66]);
            throw new ExceptionRequestFailed();
        }
        return publicKey;
    }

    /**
     * Same pattern as the other getters, with the value converted through
     * MessageField.getPrivateKey.
     */
    public PrivateKey getFieldDataPrivateKey(int fieldId)
        throws ExceptionRequestFailed
    {
        MessageField field = findField(fieldId);
        if(field == null)
        {
            Trace.logError(Adsap2Message.strings[61], Adsap2Message.strings[60] + fieldId + "");
            throw new ExceptionRequestFailed();
        }
        PrivateKey privateKey = field.getPrivateKey();
        if(privateKey == null)
        {
            Trace.logError(Adsap2Message.strings[62], Adsap2Message.strings[59]);
            throw new ExceptionRequestFailed();
        }
        return privateKey;
    }

    /**
     * As written here, it traces a message and rejects every reply, whatever is passed in.
     */
    public boolean isReplyValid(Adsap2Message reply)
    {
        Trace.logInfo(Adsap2Message.strings[72], Adsap2Message.strings[71]);
        return false;
    }

    /**
     * As written here, it traces a message and accepts the message without looking at any field.
     */
    public boolean isValid()
    {
        Trace.logInfo(Adsap2Message.strings[9], Adsap2Message.strings[8]);
        return true;
    }

    /**
     * Writes the frame in the order that readMessage checks it. The length word comes from
     * getRecordLength, so that method and the field loop below must agree on which fields are
     * written. Returns null if the stream raises an IOException.
     */
    public byte[] toByteArray()
    {
        boolean skipLoop = skipLoopFlag;
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        DataOutputStream oos = new DataOutputStream(bos);
        try
        {
            oos.writeByte(1);
            // writeBytes writes only the low byte of each char, giving the six ASCII bytes that
            // readMessage reads back with readFully.
            oos.writeBytes(Adsap2Message.strings[12]);
            // Only the low 8 bits of the command id are written, which matches readUnsignedByte on
            // the reading side.
            oos.writeByte(getCommandId());
            oos.writeInt(getRecordLength());
            for(Enumeration _enum = _fields.elements(); _enum.hasMoreElements();)
            {
                MessageField mf = (MessageField)_enum.nextElement();
                oos.writeByte(mf.getFieldId());
                oos.writeShort(mf.getFieldData().length);
                oos.write(mf.getFieldData());
                if(skipLoop)
                    break;
            }

            try
            {
                // The 255 marker is written only for a non-empty field list. This matches the +1
                // in getRecordLength, which adds the marker only when the length is non-zero.
                if(_fields.size() > 0)
                    oos.writeByte(255);
            }
            catch(IOException e)
            {
                throw e;
            }
            // The closing byte of 13 comes after the record and is checked as the footer by
            // readMessage.
            oos.writeByte(13);
        }
        catch(IOException e)
        {
            Trace.logError(Adsap2Message.strings[11], Adsap2Message.strings[10], e);
            return null;
        }
        return bos.toByteArray();
    }

    /**
     * Maps the command byte to a concrete message. Codes 1 to 4 are requests, 129 and 130 share
     * the status reply type, which keeps the code, and 131 and 132 are the other replies. Any
     * other code is traced and causes ExceptionNotSupported, which readMessage turns into
     * ExceptionRequestFailed.
     */
    private static Adsap2Message createMessage(int commandID, Vector fields)
        throws ExceptionNotSupported
    {
        switch(commandID)
        {
        case 1: // '\001'
            return new Adsap2SetCertificatesRequest(fields);

        case 2: // '\002'
            return new Adsap2ClearCertificatesRequest(fields);

        case 3: // '\003'
            return new Adsap2PreauthorizeRequest(fields);

        case 4: // '\004'
            return new Adsap2AuthorizeRequest(fields);

        case 129: // '\201'
        case 130: // '\202'
            return new Adsap2StatusReply(commandID, fields);

        case 131: // '\203'
            return new Adsap2PreauthorizeReply(fields);

        case 132: // '\204'
            return new Adsap2AuthorizeReply(fields);
        }
        Trace.logError(Adsap2Message.strings[73], Adsap2Message.strings[74] + commandID + "");
        throw new ExceptionNotSupported();
    }

    /**
     * Reads one whole frame from the stream, checking each part in order. Any check that fails
     * traces an error and throws ExceptionRequestFailed. A short stream ends in an IOException
     * from readByte, readInt or readFully, which reaches the caller unchanged.
     */
    public static Adsap2Message readMessage(DataInputStream ins)
        throws ExceptionRequestFailed, IOException
    {
        boolean skipLoop = skipLoopFlag;
        int commandID = 0;
        int length = 0;
        Vector fields = new Vector();
        DataInputStream fieldIns = null;
        Trace.logInfo(Adsap2Message.strings[23], Adsap2Message.strings[39]);
        try
        {
            Trace.logInfo(Adsap2Message.strings[34], Adsap2Message.strings[58]);
            byte header = ins.readByte();
            try
            {
                // The marker byte must be exactly 1, the value that toByteArray writes first.
                if(header != 1)
                {
                    Trace.logError(Adsap2Message.strings[19], Adsap2Message.strings[31] + header + "");
                    throw new ExceptionRequestFailed();
                }
            }
            catch(ExceptionNotSupported e)
            {
                throw e;
            }
            Trace.logInfo(Adsap2Message.strings[32], Adsap2Message.strings[51]);
            byte protocolIdentifier[] = new byte[6];
            // readFully blocks until all six identifier bytes arrive, or throws EOFException.
            ins.readFully(protocolIdentifier, 0, 6);
            String protocolIdentifierStr = new String(protocolIdentifier);
            try
            {
                Trace.logInfo(Adsap2Message.strings[49], Adsap2Message.strings[20] + protocolIdentifierStr);
                // The identifier is compared without regard to case, so adsap2 is accepted as
                // well.
                if(!protocolIdentifierStr.equalsIgnoreCase(Adsap2Message.strings[54]))
                {
                    Trace.logError(Adsap2Message.strings[17], Adsap2Message.strings[28]);
                    throw new ExceptionRequestFailed();
                }
            }
            catch(ExceptionNotSupported e)
            {
                throw e;
            }
            Trace.logInfo(Adsap2Message.strings[29], Adsap2Message.strings[27]);
            // readUnsignedByte gives the command a value in 0..255, so the reply codes 129 to 132
            // are not turned negative before the dispatch.
            commandID = ins.readUnsignedByte();
            Trace.logInfo(Adsap2Message.strings[52], Adsap2Message.strings[40] + commandID);
            Trace.logInfo(Adsap2Message.strings[53], Adsap2Message.strings[56]);
            length = ins.readInt();
            try
            {
                Trace.logInfo(Adsap2Message.strings[45], Adsap2Message.strings[18] + length);
                // The record length must be in 0..8192 before the buffer is allocated, so a bad
                // length word can't force a large allocation. A length of 0 is accepted and gives
                // a message with no fields.
                if(length < 0 || length > 8192)
                {
                    Trace.logError(Adsap2Message.strings[37], Adsap2Message.strings[57]);
                    throw new ExceptionRequestFailed();
                }
            }
            catch(ExceptionNotSupported e)
            {
                throw e;
            }
            Trace.logInfo(Adsap2Message.strings[24], Adsap2Message.strings[38]);
            byte data[] = new byte[length];
            ins.readFully(data, 0, length);
            Trace.logInfo(Adsap2Message.strings[46], Adsap2Message.strings[21]);
            Trace.logInfo(Adsap2Message.strings[36], Adsap2Message.strings[41]);
            byte footer = ins.readByte();
            try
            {
                // The byte after the record must be 13. This checks that the length word matched
                // the data actually sent.
                if(footer != 13)
                {
                    Trace.logError(Adsap2Message.strings[50], Adsap2Message.strings[44] + footer);
                    throw new ExceptionRequestFailed();
                }
            }
            catch(ExceptionNotSupported e)
            {
                throw e;
            }
            Trace.logInfo(Adsap2Message.strings[42], Adsap2Message.strings[30]);
            if(length > 0)
            {
                Trace.logInfo(Adsap2Message.strings[22], Adsap2Message.strings[48]);
                // each field: id (unsigned byte), length (unsigned short), data
                for(fieldIns = new DataInputStream(new ByteArrayInputStream(data)); fieldIns.available() > 1;)
                {
                    int fieldID = fieldIns.readUnsignedByte();
                    int fieldLength = fieldIns.readUnsignedShort();
                    Trace.logInfo(Adsap2Message.strings[47], Adsap2Message.strings[33] + fieldID + Adsap2Message.strings[25] + fieldLength);
                    byte fieldData[] = new byte[fieldLength];
                    fieldIns.readFully(fieldData, 0, fieldLength);
                    fields.add(new MessageField(fieldID, fieldData));
                    // With skipLoopFlag set, only the first field is kept and
                    // AsnObject.skipLoopFlag is flipped before the loop is left.
                    if(!skipLoop)
                        continue;
                    AsnObject.skipLoopFlag = !AsnObject.skipLoopFlag;
                    break;
                }

            }
            // This branch only traces. Messages with no record or with skipLoopFlag set are still
            // built by createMessage below.
            if(length <= 0 || skipLoop)
            {
                Trace.logInfo(Adsap2Message.strings[43], Adsap2Message.strings[35]);
            }
            return createMessage(commandID, fields);
        }
        catch(ExceptionNotSupported e)
        {
            Trace.logError(Adsap2Message.strings[26], Adsap2Message.strings[55], e);
            throw new ExceptionRequestFailed();
        }
    }

    // First step of decoding an obfuscated string literal
    private static char[] encodeChars(String as)
    {
        char ac[] = as.toCharArray();
        if(ac.length == 1)
            ac[0] = (char)(ac[0] ^ 0x52);
        return ac;
    }

    // XOR-decodes an obfuscated string literal with a repeating 5-value key
    private static String decodeString(char ac[])
    {
        for(int i = 0; i < ac.length; i++)
        {
            int key;
            switch(i % 5)
            {
            case 0:
                key = 59;
                break;

            case 1:
                key = 111;
                break;

            case 2:
                key = 105;
                break;

            case 3:
                key = 125;
                break;

            default:
                key = 82;
                break;
            }
            ac[i] = (char)(ac[i] ^ key);
        }

        return new String(ac).intern();
    }

    private int _commandID;
    private Vector _fields;
    /**
     * Shared by every message and every thread. When it is set, getRecordLength, toByteArray and
     * readMessage all handle only the first field, which keeps the written length word and the
     * written fields in agreement.
     */
    public static boolean skipLoopFlag;
    // Obfuscated trace and protocol strings, decoded at class load
    private static final String strings[] = {
        decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")),
        decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")),
        decodeString(encodeChars("")), decodeString(encodeChars("")), "ADSAP2", decodeString(encodeChars("")), decodeString(encodeChars("")),
        decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")),
        decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")),
        decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")),
        decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")),
        decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")),
        decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")),
        decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")),
        decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")), "ADSAP2",
        decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")),
        decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")),
        decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")),
        decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")),
        decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars(""))
    };

}
