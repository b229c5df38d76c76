/*
 * Base of the replies that carry only a status: a short in field 1, written by statusFields and
 * read by getStatus. isValid asks only for that field. The two factories here use command numbers
 * 129 and 130, and the subclasses use 131 and 132.
 */
package com.valtarex.protocols.adsap2;

import com.valtarex.lib.exceptions.ExceptionRequestFailed;

import java.util.Vector;

/**
 * A reply that carries a status in field 1: to a set certificates request
 * (command 129) or a clear certificates request (command 130).
 */
public class Adsap2StatusReply extends Adsap2Message
{
    protected Adsap2StatusReply(int commandID, Vector fields)
    {
        super(commandID, fields);
    }

    public int getStatus() throws ExceptionRequestFailed
    {
        return getFieldDataShort(1);
    }

    @Override
    public boolean isValid()
    {
        return isFieldAvailable(1);
    }

    /**
     * All status replies build their fields here, so every one has the same single-field layout.
     */
    static Vector statusFields(int status) throws ExceptionRequestFailed
    {
        Vector fields = new Vector();
        fields.add(MessageField.createMessageFieldShort(1, status));
        return fields;
    }

    public static Adsap2StatusReply createSetCertificatesReply(int status) throws ExceptionRequestFailed
    {
        return new Adsap2StatusReply(129, statusFields(status));
    }

    public static Adsap2StatusReply createClearCertificatesReply(int status) throws ExceptionRequestFailed
    {
        return new Adsap2StatusReply(130, statusFields(status));
    }
}
