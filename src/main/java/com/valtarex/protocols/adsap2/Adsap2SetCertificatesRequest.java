/*
 * Builds and reads the set certificates request, command 1, whose fields hold two certificates and
 * a private key. The factory refuses any null argument and then adds all three fields, which is
 * what isValid asks for on the receiving side. The matching reply is command 129, which
 * Adsap2StatusReply.createSetCertificatesReply builds.
 */
package com.valtarex.protocols.adsap2;

import com.valtarex.lib.exceptions.ExceptionRequestFailed;

import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Vector;

/**
 * The set certificates request (command 1): the server certificate (field 1),
 * the root certificate (field 2) and the source's private key (field 3).
 */
public class Adsap2SetCertificatesRequest extends Adsap2Message
{
    protected Adsap2SetCertificatesRequest(Vector fields)
    {
        super(1, fields);
    }

    public X509Certificate getServerCertificate() throws ExceptionRequestFailed
    {
        return getFieldDataX509Cert(1);
    }

    public X509Certificate getRootCertificate() throws ExceptionRequestFailed
    {
        return getFieldDataX509Cert(2);
    }

    public PrivateKey getSourcePrivateKey() throws ExceptionRequestFailed
    {
        return getFieldDataPrivateKey(3);
    }

    @Override
    public boolean isValid()
    {
        // A request without all three fields fails here, even if some of them are present.
        return isFieldAvailable(1) && isFieldAvailable(2) && isFieldAvailable(3);
    }

    @Override
    public boolean isReplyValid(Adsap2Message reply)
    {
        // Only a command 129 reply passes, and only when that reply's own isValid holds.
        return reply != null && reply.getCommandId() == 129 && reply.isValid();
    }

    public static Adsap2SetCertificatesRequest createSetCertificatesRequest(X509Certificate serverCert,
        X509Certificate rootCert, PrivateKey sourcePrivateKey) throws ExceptionRequestFailed
    {
        // Any null argument stops the build before a field is made, so a partial request is never
        // returned.
        if (serverCert == null || rootCert == null || sourcePrivateKey == null)
        {
            throw new ExceptionRequestFailed();
        }
        Vector fields = new Vector();
        fields.add(MessageField.createMessageFieldX509Cert(1, serverCert));
        fields.add(MessageField.createMessageFieldX509Cert(2, rootCert));
        fields.add(MessageField.createMessageFieldPrivateKey(3, sourcePrivateKey));
        return new Adsap2SetCertificatesRequest(fields);
    }
}
