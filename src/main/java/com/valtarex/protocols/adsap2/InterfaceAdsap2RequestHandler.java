package com.valtarex.protocols.adsap2;

import com.valtarex.lib.exceptions.ExceptionNotSupported;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;

import java.security.cert.X509Certificate;

/**
 * Serves the requests an Adsap2Server receives.
 */
public interface InterfaceAdsap2RequestHandler
{
    /**
     * @param session the address of the client
     * @return the certificates the server trusts for that client
     */
    X509Certificate[] getCertificates(String session);

    /**
     * Called when the server has stopped.
     */
    void serverStopped();

    /**
     * @param session the address of the client
     * @param message the request
     * @return the reply to send
     */
    Adsap2Message handleRequest(String session, Adsap2Message message) throws ExceptionRequestFailed,
        ExceptionNotSupported;
}
