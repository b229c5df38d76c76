/*
 * Builds and checks a preauthorize request message whose only field, number 1, carries a session
 * X509 certificate. createPreauthorizeRequest rejects a null certificate, wraps the certificate in
 * a MessageField inside a Vector and passes it to the constructor, which hands it to Adsap2Message
 * with the value 3. isValid requires field 1 to be present. isReplyValid accepts a reply only when
 * it is non-null, reports command id 131 and passes its own isValid. Log texts come from
 * messageStrings, which is built at class load by running each entry through encodeChars and then
 * decodeString.
 */
package com.valtarex.protocols.adsap2;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;

import java.security.cert.X509Certificate;
import java.util.Vector;

//*********************************************************************
//* ABSTRACT:
//*   This class contains the definition of the preauthorize request
//*   message
//*********************************************************************

@SuppressWarnings("unchecked")
public class Adsap2PreauthorizeRequest extends Adsap2Message
{
    /********************************************************************************************/
    private static final String[] messageStrings = 
    {decodeString(encodeChars("")),                                                                     // 0
    decodeString(encodeChars("")),                                                  // 1
    decodeString(encodeChars("")),                                                    // 2
    decodeString(encodeChars("")),                                    // 3
    decodeString(encodeChars("")),                                                         // 4
    decodeString(encodeChars("")),                                                          // 5
    decodeString(encodeChars("")),                                                        // 6
    decodeString(encodeChars("")),                                              // 7
    decodeString(encodeChars("")),                                         // 8
    decodeString(encodeChars(""))};                                           // 9

    /********************************************************************************************/
    protected Adsap2PreauthorizeRequest(Vector mdlVect)
    {
        // The value 3 and the field vector go to the Adsap2Message constructor; isReplyValid
        // checks for 131 on the reply instead.
        super(3, mdlVect);
    }

    /********************************************************************************************/
    public X509Certificate getSessionCertificate() throws ExceptionRequestFailed
    {
        // Field 1 is where createPreauthorizeRequest stores the certificate; failures reading it
        // surface as ExceptionRequestFailed.
        return getFieldDataX509Cert(1);
    }
    
    /********************************************************************************************/
    /** Public Functions **/

    /********************************************************************************************/
    @Override
    public boolean isValid()
    {
        // skip stays -1, so when field 1 exists the test further down always sets isOk to true.
        int skip = -1;

        boolean isOk = false;
        // Field 1 is the only field this request requires.
        if ( !isFieldAvailable(1) )
        {
            Trace.logError(messageStrings[2],messageStrings[3]);
            isOk = false;
        }            
        else
        {
            if (skip < 0) isOk = true;
        }
        
        return isOk;
    }
    
    /********************************************************************************************/
    @Override
    public boolean isReplyValid(Adsap2Message reply)
    {
        // skip stays 0, so a null reply always leaves isValid false.
        int skip = 0;
        
        Trace.logInfo(messageStrings[4], messageStrings[6]);
        boolean isValid = true;
        
        if ( reply == null )
        {
            Trace.logError(messageStrings[7],messageStrings[5]);
            if (skip > 0) isValid = true;
            else isValid = false;
        }
        else
        if ( reply.getCommandId() != 131 )
        {
            // The received command id is appended to the logged text so the mismatch can be seen.
            Trace.logError(messageStrings[9],messageStrings[8] + reply.getCommandId() + "");
            isValid = false;
        }
        else
        {
            // With the id matching, the result is whatever the reply's own field checks return.
            isValid = reply.isValid();
        }
        
        return isValid;
    }
    
    /********************************************************************************************/
    /** Create Functions **/

    /********************************************************************************************/
    public static Adsap2PreauthorizeRequest createPreauthorizeRequest(X509Certificate sessionCert) throws ExceptionRequestFailed
    {
        boolean skip = false;
        try
        {
            // skip is false, so a null certificate is always logged and rejected; the catch below
            // rethrows the same exception unchanged.
            if ( !skip && (sessionCert == null) )
            {
                Trace.logError(messageStrings[1],messageStrings[0]);
                throw new ExceptionRequestFailed();
            }
        }
        catch (ExceptionRequestFailed e)
        {
            throw e;
        }

        /** Populate the field vector **/
        Vector mdlVect = new Vector();
        Adsap2PreauthorizeRequest msg = null;

        // Field number 1 must match the number read by getSessionCertificate and isValid.
        mdlVect.add(MessageField.createMessageFieldX509Cert(1, sessionCert));
        msg = new Adsap2PreauthorizeRequest(mdlVect);

        return msg;
    }

//********************************************************************************************

    private static char[] encodeChars(String s) 
    {
        // Only a one-character string is changed here, by XOR with ','; longer strings come back
        // as their plain char array, and an empty string as an empty array.
        char chars[] = s.toCharArray(); 

        if (chars.length == 1) 
        {
            chars[0] = (char)(chars[0] ^ ',');
        }
        return chars;
    }
    private static String decodeString(char chars[]) 
    {
        char markup[] = new char[] { '\001', 'o', ')', '\037' , ',' };
        for (int i = 0, len = chars.length; i < len; i++) 
        {
            // Each char is XORed with the five-char key, cycling by index: for i = 7, 7 % 5 = 2
            // selects ')'. The array passed in is overwritten, and intern returns the shared
            // canonical String instance.
            chars[i] = (char)(chars[i] ^ markup[i % markup.length]);
        }
        return new String(chars).intern();
    }

}
