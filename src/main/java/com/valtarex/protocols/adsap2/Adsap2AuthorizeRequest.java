/*
 * Builds and reads an authorize request, command 4, whose fields show which form it takes. The
 * certificate form holds one field. The key and password forms share create, which adds domain,
 * credential, username and groups, so they differ only in the credential field. A receiver reads
 * fields by number through the getters and checks the form with isValid. A sender checks the
 * answer with isReplyValid.
 */
package com.valtarex.protocols.adsap2;

import com.valtarex.lib.exceptions.ExceptionRequestFailed;

import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.Vector;

/**
 * The authorize request (command 4), in three forms: by certificate
 * (field 1), or for a user (field 5) of a domain (field 2) with its groups
 * (field 6, one name per line) by public key (field 3) or by MD5 password
 * (field 4).
 */
public class Adsap2AuthorizeRequest extends Adsap2Message
{
    protected Adsap2AuthorizeRequest(Vector fields)
    {
        super(4, fields);
    }

    public X509Certificate getCertificate() throws ExceptionRequestFailed
    {
        return getFieldDataX509Cert(1);
    }

    public String getDomain() throws ExceptionRequestFailed
    {
        return getFieldDataUTF(2);
    }

    public PublicKey getPublicKey() throws ExceptionRequestFailed
    {
        return getFieldDataPublicKey(3);
    }

    public String getMd5Password() throws ExceptionRequestFailed
    {
        return getFieldDataUTF(4);
    }

    public String getUsername() throws ExceptionRequestFailed
    {
        return getFieldDataUTF(5);
    }

    public String[] getGroups() throws ExceptionRequestFailed
    {
        String groups = getFieldDataUTF(6);
        // An empty field gives an empty array instead of the one-element array holding "" that
        // split would return. "a\nb" gives {"a", "b"}.
        return groups.length() == 0 ? new String[0] : groups.split("\n");
    }

    @Override
    public boolean isValid()
    {
        // Field 1 alone makes a request valid, whatever other fields it holds.
        if (isFieldAvailable(1))
        {
            return true;
        }
        // The user forms need domain, username and groups plus at least one credential. A request
        // holding both fields 3 and 4 also passes.
        return isFieldAvailable(2) && isFieldAvailable(5) && isFieldAvailable(6)
            && (isFieldAvailable(3) || isFieldAvailable(4));
    }

    @Override
    public boolean isReplyValid(Adsap2Message reply)
    {
        // Only a command 132 reply passes, and only when that reply's own isValid holds.
        return reply != null && reply.getCommandId() == 132 && reply.isValid();
    }

    public static Adsap2AuthorizeRequest createAuthorizeRequest(X509Certificate certificate)
        throws ExceptionRequestFailed
    {
        // A null certificate is refused before any field is built.
        if (certificate == null)
        {
            throw new ExceptionRequestFailed();
        }
        Vector fields = new Vector();
        fields.add(MessageField.createMessageFieldX509Cert(1, certificate));
        return new Adsap2AuthorizeRequest(fields);
    }

    public static Adsap2AuthorizeRequest createAuthorizeRequest(String domain, PublicKey publicKey, String username,
        String[] groups) throws ExceptionRequestFailed
    {
        // A null public key is refused here. The password form hands md5Password straight to its
        // field.
        if (publicKey == null)
        {
            throw new ExceptionRequestFailed();
        }
        return create(domain, MessageField.createMessageFieldPublicKey(3, publicKey), username, groups);
    }

    public static Adsap2AuthorizeRequest createAuthorizeRequest(String domain, String md5Password, String username,
        String[] groups) throws ExceptionRequestFailed
    {
        return create(domain, MessageField.createMessageFieldUTF(4, md5Password), username, groups);
    }

    private static Adsap2AuthorizeRequest create(String domain, MessageField credential, String username,
        String[] groups) throws ExceptionRequestFailed
    {
        Vector fields = new Vector();
        fields.add(MessageField.createMessageFieldUTF(2, domain));
        fields.add(credential);
        fields.add(MessageField.createMessageFieldUTF(5, username));
        // Groups are joined with newlines, and null becomes an empty string. {"operators"} gives
        // "operators" and {"a", "b"} gives "a\nb", which getGroups splits back. A name that
        // contains a newline comes back as two names.
        fields.add(MessageField.createMessageFieldUTF(6, String.join("\n", groups == null ? new String[0] : groups)));
        return new Adsap2AuthorizeRequest(fields);
    }
}
