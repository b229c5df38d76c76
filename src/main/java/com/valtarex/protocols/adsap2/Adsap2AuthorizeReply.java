/*
 * Builds the reply to an authorize request. The status field and its checks come from
 * Adsap2StatusReply; only command number 132 is set here.
 */
package com.valtarex.protocols.adsap2;

import com.valtarex.lib.exceptions.ExceptionRequestFailed;

import java.util.Vector;

/**
 * The reply to an authorize request (command 132).
 */
public class Adsap2AuthorizeReply extends Adsap2StatusReply
{
    protected Adsap2AuthorizeReply(Vector fields)
    {
        super(132, fields);
    }

    public static Adsap2AuthorizeReply createAuthorizeReply(int status) throws ExceptionRequestFailed
    {
        // The status goes into field 1 as a short, through statusFields.
        return new Adsap2AuthorizeReply(statusFields(status));
    }
}
