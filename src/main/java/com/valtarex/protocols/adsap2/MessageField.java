/*
 * Holds one protocol message field as a numeric id plus raw bytes, and converts between those
 * bytes and typed values. The static createMessageField factories encode a short, long, byte,
 * string, X.509 certificate or key into bytes and throw ExceptionRequestFailed on failure. The
 * instance getters decode the stored bytes back, and when they cannot, they log and return null.
 * Numbers use the big-endian DataOutputStream and DataInputStream layout, so a field written by
 * one factory is read by its matching getter. Log texts, algorithm names and charset names all
 * come from the static _strs table, built once when the class loads.
 */
package com.valtarex.protocols.adsap2;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;
import com.valtarex.lib.security.RSAEncodedPublicKeySpec;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

public class MessageField {

    private int fieldId;

    /**
     * Kept as the very array passed in, and getFieldData hands out that same array, so a change
     * made by either side is visible to the other.
     */
    private byte[] fieldData;

    public MessageField(int fieldId, byte[] fieldData) {
        this.fieldId = fieldId;
        this.fieldData = fieldData;
    }

    public int getFieldId() {
        return fieldId;
    }

    public byte[] getFieldData() {
        return fieldData;
    }

    /**
     * Reads the first two bytes as a big-endian signed short, so {0x01, 0x02} gives 258. Extra
     * bytes are ignored. Fewer than two bytes make readShort throw an EOFException, which is
     * logged and yields null.
     */
    public Short getShort() {
        java.lang.Short value = null;

        DataInputStream data = new DataInputStream(new ByteArrayInputStream(fieldData));
        try {
            value = new Short(data.readShort());
        } catch (IOException e) {
            Trace.logInfo(_strs[8], _strs[7] + fieldData.length + "");
        }

        return value;
    }

    /**
     * Works like getShort but needs eight bytes, so a two-byte field made by
     * createMessageFieldShort ends up in the catch branch and returns null.
     */
    public Long getLong() {
        java.lang.Long value = null;

        DataInputStream data = new DataInputStream(new ByteArrayInputStream(fieldData));
        try {
            value = new Long(data.readLong());
        } catch (IOException e) {
            Trace.logInfo(_strs[11], _strs[12] + fieldData.length + "");
        }

        return value;
    }

    /**
     * Only the first byte is used, and an empty array is logged and gives null rather than
     * throwing.
     */
    public Byte getByte() {
        java.lang.Byte value = null;

        if (fieldData.length < 1) {
            Trace.logInfo(_strs[22], _strs[23] + fieldData.length + "");
        } else {
            value = new Byte(fieldData[0]);
        }

        return value;
    }

    /**
     * Decodes the whole array with the charset in _strs[27], the same "UTF-8" literal that
     * createMessageFieldUTF encodes with.
     */
    public String getUTF() {
        java.lang.String value = null;

        try {
            value = new String(fieldData, _strs[27]);
        } catch (UnsupportedEncodingException e) {
            Trace.logInfo(_strs[28], _strs[26]);
        }

        return value;
    }

    /**
     * Parses the bytes as an X.509 certificate. A malformed encoding is logged with its cause and
     * null is returned, so callers must check for null.
     */
    public X509Certificate getX509Cert() {
        java.security.cert.X509Certificate certificate = null;
        try {
            final CertificateFactory cf = CertificateFactory.getInstance(_strs[4]);
            certificate = (X509Certificate) cf.generateCertificate(new ByteArrayInputStream(fieldData));
        } catch (CertificateException e) {

            Trace.logError(_strs[2], _strs[3], e);
        }

        return certificate;
    }

    /**
     * Expects the X.509-format encoding that createMessageFieldPublicKey stores and rebuilds it
     * through an RSA KeyFactory. Bytes the factory rejects are logged and give null.
     */
    public PublicKey getX509PublicKey() {
        java.security.PublicKey publicKey = null;
        try {
            X509EncodedKeySpec keySpec = new X509EncodedKeySpec(fieldData);
            final KeyFactory keyFactory = KeyFactory.getInstance(_strs[31]);
            publicKey = keyFactory.generatePublic(keySpec);
        } catch (NoSuchAlgorithmException e) {

            Trace.logError(_strs[33], _strs[32], e);
        } catch (InvalidKeySpecException e) {

            Trace.logError(_strs[30], _strs[29], e);
        }

        return publicKey;
    }

    /**
     * Unlike getX509PublicKey, the bytes go to RSAEncodedPublicKeySpec first, and the spec its
     * getKeySpec returns is what the RSA KeyFactory turns into a key.
     */
    public PublicKey getRSAPublicKey() {
        java.security.PublicKey publicKey = null;
        try {
            RSAEncodedPublicKeySpec encodedKeySpec = new RSAEncodedPublicKeySpec(fieldData);
            final KeyFactory keyFactory = KeyFactory.getInstance(_strs[16]);
            publicKey = keyFactory.generatePublic(encodedKeySpec.getKeySpec());
        } catch (NoSuchAlgorithmException e) {

            Trace.logError(_strs[19], _strs[17], e);
        } catch (InvalidKeySpecException e) {

            Trace.logError(_strs[15], _strs[18], e);
        }

        return publicKey;
    }

    /**
     * Counterpart of createMessageFieldPrivateKey: the bytes are read as a PKCS#8 encoding and
     * rebuilt with an RSA KeyFactory, and any failure yields null.
     */
    public PrivateKey getPrivateKey() {
        java.security.PrivateKey privateKey = null;
        try {
            PKCS8EncodedKeySpec pkcs8EncodedKeySpec = new PKCS8EncodedKeySpec(fieldData);
            final KeyFactory keyFactory = KeyFactory.getInstance(_strs[43]);
            privateKey = keyFactory.generatePrivate(pkcs8EncodedKeySpec);
        } catch (NoSuchAlgorithmException e) {

            Trace.logError(_strs[42], _strs[40], e);
        } catch (InvalidKeySpecException e) {

            Trace.logError(_strs[41], _strs[39], e);
        }

        return privateKey;
    }

    /**
     * A null string is rejected up front with a logged error that includes the field id, rather
     * than failing later inside getBytes.
     */
    public static MessageField createMessageFieldUTF(int fieldId, java.lang.String newField)
            throws ExceptionRequestFailed {
        byte bytes[] = null;

        if (newField == null) {
            Trace.logError(_strs[36], _strs[37] + fieldId + "");
            throw new ExceptionRequestFailed();
        }

        try {
            bytes = newField.getBytes(_strs[35]);
        } catch (UnsupportedEncodingException e) {

            Trace.logError(_strs[34], _strs[38] + fieldId + "", e);
            throw new ExceptionRequestFailed();
        }
        return new MessageField(fieldId, bytes);
    }

    /**
     * Only the low 16 bits of newField are written, big-endian. For example, 70000 (0x11170)
     * becomes the bytes 0x11 0x70 and reads back through getShort as 4464.
     */
    public static MessageField createMessageFieldShort(int fieldId, int newField)
            throws ExceptionRequestFailed {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream data = new DataOutputStream(bytes);
        try {
            data.writeShort(newField);
        } catch (IOException e) {
            Trace.logError(_strs[6], _strs[5] + fieldId + "", e);
            throw new ExceptionRequestFailed();
        }
        return new MessageField(fieldId, bytes.toByteArray());
    }

    /**
     * Writes all eight bytes big-endian, which is the layout getLong reads.
     */
    public static MessageField createMessageFieldLong(int fieldId, long newField)
            throws ExceptionRequestFailed {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream data = new DataOutputStream(bytes);
        try {
            data.writeLong(newField);
        } catch (IOException e) {
            Trace.logError(_strs[44], _strs[45] + fieldId + "", e);
            throw new ExceptionRequestFailed();
        }
        return new MessageField(fieldId, bytes.toByteArray());
    }

    /**
     * Keeps just the low eight bits, so 300 is stored as the single byte 0x2C (44), and 200 reads
     * back through getByte as -56.
     */
    public static MessageField createMessageFieldByte(int fieldId, int newField)
            throws ExceptionRequestFailed {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream data = new DataOutputStream(bytes);
        try {
            data.writeByte(newField);
        } catch (IOException e) {
            Trace.logError(_strs[10], _strs[9] + fieldId + "", e);
            throw new ExceptionRequestFailed();
        }
        return new MessageField(fieldId, bytes.toByteArray());
    }

    /**
     * Stores the certificate's encoding from getEncoded, which getX509Cert parses back. An
     * encoding error is logged and rethrown as ExceptionRequestFailed.
     */
    public static MessageField createMessageFieldX509Cert(int fieldId,
                                                          java.security.cert.X509Certificate newField) throws ExceptionRequestFailed {
        byte bytes[] = null;

        try {
            bytes = newField.getEncoded();
        } catch (CertificateEncodingException e) {

            Trace.logError(_strs[24], _strs[25] + fieldId + "", e);
            throw new ExceptionRequestFailed();
        }
        return new MessageField(fieldId, bytes);
    }

    /**
     * Only keys whose getFormat reports PKCS#8 are accepted, because getPrivateKey decodes the
     * bytes with PKCS8EncodedKeySpec. Any other format, or a null format, fails.
     */
    public static MessageField createMessageFieldPrivateKey(int fieldId,
                                                            PrivateKey newField) throws ExceptionRequestFailed {

        if (!isPrivateKeyFormat(newField.getFormat())) {

            Trace.logError(_strs[46], _strs[47]);
            throw new ExceptionRequestFailed();
        }

        return new MessageField(fieldId, newField.getEncoded());
    }

    /**
     * The format check makes sure the stored bytes are the X.509 encoding that getX509PublicKey
     * feeds to X509EncodedKeySpec.
     */
    public static MessageField createMessageFieldPublicKey(int fieldId,
                                                           PublicKey newField) throws ExceptionRequestFailed {

        if (!isPublicKeyFormat(newField.getFormat())) {

            Trace.logError(_strs[0], _strs[1]);
            throw new ExceptionRequestFailed();
        }

        return new MessageField(fieldId, newField.getEncoded());
    }

    private static boolean isPublicKeyFormat(java.lang.String newField) {

        // Compares case-insensitively against the literals "X.509" and "X509", so "x509" also
        // passes. A null format, which Key.getFormat returns for keys with no encoding, is
        // rejected.
        if (newField != null && (newField.equalsIgnoreCase(_strs[13])
                || newField.equalsIgnoreCase(_strs[14]))) {
            return true;
        }

        return false;
    }

    private static boolean isPrivateKeyFormat(java.lang.String newField) {

        // Same test for private keys, against the literals "PKCS#8" and "PKCS8".
        if (newField != null && (newField.equalsIgnoreCase(_strs[20])
                || newField.equalsIgnoreCase(_strs[21]))) {
            return true;
        }

        return false;
    }

    /**
     * Index table shared by every method for log texts and for the names passed to
     * CertificateFactory, KeyFactory and the String charset calls. Each index used above must keep
     * pointing at the matching entry below.
     */
    private static final java.lang.String _strs[];

    static {
        // Entries are either plain literals such as "RSA" and "UTF-8", or the result of toXorChars
        // followed by decodeString. They are built once in this static initializer.
        _strs = (new String[]
                {
                        decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), "X.509", decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")),
                        decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), "X.509", "X509", decodeString(toXorChars("")), "RSA", decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")),
                        "PKCS#8", "PKCS8", decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), "UTF-8", decodeString(toXorChars("")), decodeString(toXorChars("")),
                        decodeString(toXorChars("")), "RSA", decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), "UTF-8", decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")),
                        decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), "RSA", decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars(""))
                });
    }

    // Single-character strings get an extra XOR before the rolling key is applied.
    private static char[] toXorChars(java.lang.String input) {
        final char[] chars = input.toCharArray();
        // Combined with decodeString, a one-character input is XORed with 115 here and then with
        // 4, since index 0 uses key 4.
        if (chars.length == 1) {
            chars[0] ^= 's';
        }
        return chars;
    }

    // XORs each character with a repeating five-value key.
    private static java.lang.String decodeString(char[] chars) {
        int keyLength = 5;
        // The key position restarts every five characters, so index 7 uses 7 % 5 = 2 and is XORed
        // with 67.
        for (int i = 0, l = chars.length; i < l; i++) {
            int key;
            switch (i % keyLength) {
                case 0: {
                    key = 4;
                }
                break;
                case 1: {
                    key = 108;
                }
                break;
                case 2: {
                    key = 67;
                }
                break;
                case 3: {
                    key = 39;
                }
                break;
                default:
                    key = 115;
            }
            chars[i] ^= key;
        }
        // Interning returns the pooled instance, so equal table entries share one String object.
        return (new java.lang.String(chars)).intern();
    }
}
