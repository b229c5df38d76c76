/*
 * Builds the reply to a preauthorize request, command 131, with a status in field 1. Reading and
 * checking the status come from Adsap2StatusReply.
 */
package com.valtarex.protocols.adsap2;

import com.valtarex.lib.exceptions.ExceptionRequestFailed;

import java.util.Vector;

/**
 * The reply to a preauthorize request (command 131).
 */
public class Adsap2PreauthorizeReply extends Adsap2StatusReply
{
    protected Adsap2PreauthorizeReply(Vector fields)
    {
        super(131, fields);
    }

    public static Adsap2PreauthorizeReply createPreauthorizeReply(int status) throws ExceptionRequestFailed
    {
        return new Adsap2PreauthorizeReply(statusFields(status));
    }
}
