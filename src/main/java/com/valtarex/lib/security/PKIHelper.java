package com.valtarex.lib.security;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.util.StringUtilities;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.SignatureException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPrivateKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.RSAPrivateCrtKeySpec;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import sun.security.pkcs10.PKCS10;
import sun.security.util.DerInputStream;
import sun.security.util.DerOutputStream;
import sun.security.util.DerValue;
import sun.security.util.ObjectIdentifier;
import sun.security.x509.AlgorithmId;
import sun.security.x509.CertificateAlgorithmId;
import sun.security.x509.CertificateExtensions;
import sun.security.x509.CertificateSerialNumber;
import sun.security.x509.CertificateValidity;
import sun.security.x509.CertificateVersion;
import sun.security.x509.CertificateX509Key;
import sun.security.x509.Extension;
import sun.security.x509.X500Name;
import sun.security.x509.X509CertImpl;
import sun.security.x509.X509CertInfo;

/**
 * Utility class for various PKI management tasks.
 */
public class PKIHelper
{
    private static SecureRandom random = new SecureRandom();
    private static final int defaultKeySize = Integer.getInteger("valtarex.pki.keysize", 2048).intValue();
    private static KeyPairPool keyPairPool = new KeyPairPool();
    private static KeyPair2048Pool keyPair2048Pool = new KeyPair2048Pool();

    public static int opCount = 0;

    private static final String[] encodedStrings =
    {
            "-----END RSA PRIVATE KEY-----\n", // 0
            "-----BEGIN RSA PRIVATE KEY-----\n", // 1
            "validity", // 2
            "issuer", // 3
            decodeString(toMaskedChars("")),
            "SHA256withRSA", // 5
            "subject", // 6
            decodeString(toMaskedChars("")),
            decodeString(toMaskedChars("")),
            "SHA256withRSA", // 9
            "version", // 10
            "key", // 11
            decodeString(toMaskedChars("")),
            "algorithmID", // 13
            "serialNumber", // 14
            "UTF-8", // 15
            "extensions", // 16
            "SHA256withECDSA", // 17
            decodeString(toMaskedChars("")),
            decodeString(toMaskedChars("")),
            decodeString(toMaskedChars("")),
            decodeString(toMaskedChars("")),
            "RSA", // 22
            decodeString(toMaskedChars("")),
            "SHA256withRSA", // 24
            "1.2.840.113549.1.1.1", // 25
            "EC", // 26
            decodeString(toMaskedChars("")),
            decodeString(toMaskedChars("")),
            "(.*,\\s*)?CN=(\"([^\"]*)\"|([^,]*))(,.*)?", // 29
            "UTF-8", // 30
            "key", // 31
            "UTF-8", // 32
            decodeString(toMaskedChars("")),
            decodeString(toMaskedChars("")),
            "subject", // 35
            "algorithmID", // 36
            "extensions", // 37
            "validity", // 38
            decodeString(toMaskedChars("")),
            "version", // 40
            decodeString(toMaskedChars("")),
            "serialNumber", // 42
            "issuer", // 43
            "EC", // 44
            decodeString(toMaskedChars("")),
            decodeString(toMaskedChars("")),
            "SHA256withRSA", // 47
            decodeString(toMaskedChars("")),
            "1.2.840.113549.1.1.1", // 49
            decodeString(toMaskedChars("")),
            decodeString(toMaskedChars("")),
            decodeString(toMaskedChars("")),
            "RSA", // 53
            decodeString(toMaskedChars(""))
    };

    /** Hidden constructor to enforce as a static access class */
    private PKIHelper()
    {
    }

    /**
     * Get a key pair with the default key size from the KeyPairPool.
     *
     * @return a KeyPair of the default key size.
     */
    public static KeyPair getKeyPair()
    {
        return keyPairPool.take();
    }

    /**
     * Get a key pair with the desired key size.
     *
     * If this key size is 2048 then the KeyPair2048Pool is consulted, otherwise <br>
     * the default KeyPairPool is consulted.
     *
     * @param keySize the desired keySize (i.e. 512, 2048, 4096, etc...).
     *
     * @return a KeyPair from the matching pool.
     */
    public static KeyPair getKeyPair(int keySize)
    {
        if (keySize == 2048)
        {
            return keyPair2048Pool.take();
        }
        else
        {
            return keyPairPool.take();
        }
    }

    /**
     * Get a key pair with key size 2048 from the KeyPair2048Pool.
     *
     * @return a KeyPair of key size 2048.
     */
    public static KeyPair getKeyPairFor2048()
    {
        return keyPair2048Pool.take();
    }

    /**
     * Recycle the KeyPair into the default KeyPairPool.
     *
     * @param keyPair the KeyPair being recycled.
     */
    public static void recycleKeyPair(KeyPair keyPair)
    {
        keyPairPool.recycle(keyPair);
    }

    /**
     * Create a new self-signed X509 Certificate with the provided subject DN.
     *
     * @param subjectName
     *            the name of the certificate subject, as a DN
     * @param keyPair
     *            A KeyPair object used to sign the certificate.
     *
     * @return the certificate
     */
    public static X509Certificate generateCertificate(String subjectName, KeyPair keyPair)
    {
        // Self-sign certificate.
        return PKIHelper.generateSignedCertificate(subjectName, keyPair, keyPair.getPrivate(), null);
    }

    /**
     * Create a new self-signed X509 Certificate with the provided subject DN and the provided extensions, if any.
     *
     * @param subjectName
     *            the name of the certificate subject, as a DN
     * @param keyPair
     *            A KeyPair object used to sign the certificate.
     * @param extensions
     *            Key value pairs to be added as extensions to the certificates. Key is OID, value is Extension Value. May be null or empty.
     *
     * @return the certificate
     */
    public static X509Certificate generateCertificate(String subjectName, KeyPair keyPair, Map<String, Object> extensions)
    {
        // Self-sign certificate.
        return PKIHelper.generateSignedCertificate(subjectName, keyPair, keyPair.getPrivate(), extensions);
    }

    /**
     * Generate a new certificate with the provided subject DN. Use the provided private key to sign the certificate.
     *
     * @param subjectName
     *            the name of the certificate subject, as a DN
     * @param keyPair
     *            A KeyPair object used to generate the certificate
     * @param signingKey
     *            A key to sign the certificate.
     *
     * @return the certificate
     */
    public static X509Certificate generateSignedCertificate(String subjectName, KeyPair keyPair, PrivateKey signingKey)
    {
        return PKIHelper.generateSignedCertificate(subjectName, keyPair, signingKey, null);
    }

    /**
     * Generate a new certificate with the provided subject DN. Use the provided private key to sign the certificate.
     *
     * @param subjectName
     *            the name of the certificate subject, as a DN
     * @param keyPair
     *            A KeyPair object used to generate the certificate
     * @param signingKey
     *            A key to sign the certificate.
     * @param extensions
     *            Key value pairs to be added as extensions to the certificates. Key is OID, value is Extension Value. May be null or empty.
     *
     * @return the certificate, or null if it could not be created
     */
    public static X509Certificate generateSignedCertificate(String subjectName, KeyPair keyPair, PrivateKey signingKey, Map<String, Object> extensions)
    {
        X509Certificate cert = null;
        try
        {
            X500Name owner = new X500Name(subjectName);

            // Get a signature to sign the certificate, using the signing key.
            Signature sig = Signature.getInstance(encodedStrings[9]);
            sig.initSign(signingKey);
            // set validity date, 3650 days
            Date firstDate = new Date();
            Date lastDate = new Date(System.currentTimeMillis() + 315360000000L);
            CertificateValidity interval = new CertificateValidity(firstDate, lastDate);

            // Add all mandatory attributes
            X509CertInfo info = new X509CertInfo();
            info.set(encodedStrings[10], new CertificateVersion(CertificateVersion.V3));
            // Serial number based on current time.
            info.set(encodedStrings[14], new CertificateSerialNumber((int) (System.currentTimeMillis() / 1000)));
            AlgorithmId algID = AlgorithmId.get(sig.getAlgorithm());
            try
            {
                info.set(encodedStrings[13], new CertificateAlgorithmId(algID));
                info.set(encodedStrings[6], owner);
                info.set(encodedStrings[11], new CertificateX509Key(keyPair.getPublic()));
                info.set(encodedStrings[2], interval);
                info.set(encodedStrings[3], owner); // Issuer and subject are the same.
            }
            catch (GeneralSecurityException ignore)
            {
                throw ignore;
            }

            if (extensions != null && extensions.size() > 0)
            {
                CertificateExtensions sslExtensions = new CertificateExtensions();

                Iterator<Entry<String, Object>> it = extensions.entrySet().iterator();

                while (it.hasNext())
                {
                    Entry<String, Object> entry = it.next();

                    DerOutputStream out1 = new DerOutputStream();
                    if (entry.getValue() instanceof byte[])
                    {
                        out1.putOctetString((byte[]) entry.getValue()); // Value is DER encoded, already.
                    }
                    else
                    {
				out1.putOctetString(((String) entry.getValue()).getBytes(encodedStrings[15])); // Value is String.
                    }

                    sslExtensions.set(entry.getKey(), new Extension(ObjectIdentifier.of(entry.getKey()), false, out1.toByteArray()));
                }

                info.set(encodedStrings[16], sslExtensions);
            }

            // Create certificate and sign it.
            X509CertImpl certImpl = new X509CertImpl(info);
            certImpl.sign(signingKey, encodedStrings[5]);
            cert = certImpl;
        }
        catch (GeneralSecurityException ex)
        {
            Trace.logError(encodedStrings[4], encodedStrings[8], ex);
        }
        catch (IOException ex)
        {
            Trace.logError(encodedStrings[12], encodedStrings[7], ex);
        }

        return cert;
    }

    /**
     * Create a new self-signed X509 Certificate with the provided subject DN and the provided signature algorithm.
     *
     * @param subjectName
     *            the name of the certificate subject, as a DN
     * @param keyPair
     *            A KeyPair object used to sign the certificate.
     * @param signingAlgorithm
     *            The algorithm to be used to sign the certificate.
     *
     * @return the certificate
     */
    public static X509Certificate generateCertificate(String subjectName, KeyPair keyPair, String signingAlgorithm)
    {
        // Self-sign certificate.
        return PKIHelper.generateSignedCertificate(subjectName, keyPair, keyPair.getPrivate(), null, signingAlgorithm);
    }

    /**
     * Generate a new certificate with the provided subject DN. Use the provided private key to sign the certificate. The signing algorithm will be the provided.
     *
     * @param subjectName
     *            the name of the certificate subject, as a DN
     * @param keyPair
     *            A KeyPair object used to generate the certificate
     * @param signingKey
     *            A key to sign the certificate.
     * @param extensions
     *            Key value pairs to be added as extensions to the certificates. Key is OID, value is Extension Value. May be null or empty.
     * @param signingAlgorithm
     *            The algorithm to be used to sign the certificate.
     *
     * @return the certificate, or null if it could not be created
     */
    public static X509Certificate generateSignedCertificate(String subjectName, KeyPair keyPair, PrivateKey signingKey, Map<String, Object> extensions,
                    String signingAlgorithm)
    {
        X509Certificate cert = null;
        try
        {
            X500Name owner = new X500Name(subjectName);

            // Get a signature to sign the certificate, using the signing key.
            Signature sig = Signature.getInstance(signingAlgorithm);
            sig.initSign(signingKey);
            // set validity date, 3650 days
            Date firstDate = new Date();
            Date lastDate = new Date(System.currentTimeMillis() + 315360000000L);
            CertificateValidity interval = new CertificateValidity(firstDate, lastDate);

            // Add all mandatory attributes
            X509CertInfo info = new X509CertInfo();
            info.set(encodedStrings[40], new CertificateVersion(CertificateVersion.V3));
            // Serial number based on current time.
            info.set(encodedStrings[42], new CertificateSerialNumber((int) (System.currentTimeMillis() / 1000)));
            AlgorithmId algID = AlgorithmId.get(sig.getAlgorithm());
            try
            {
                info.set(encodedStrings[36], new CertificateAlgorithmId(algID));
                info.set(encodedStrings[35], owner);
                info.set(encodedStrings[31], new CertificateX509Key(keyPair.getPublic()));
                info.set(encodedStrings[38], interval);
                info.set(encodedStrings[43], owner); // Issuer and subject are the same.
            }
            catch (GeneralSecurityException ignore)
            {
                throw ignore;
            }

            if (extensions != null && extensions.size() > 0)
            {
                CertificateExtensions sslExtensions = new CertificateExtensions();

                Iterator<Entry<String, Object>> it = extensions.entrySet().iterator();

                while (it.hasNext())
                {
                    Entry<String, Object> entry = it.next();

                    DerOutputStream out1 = new DerOutputStream();
                    if (entry.getValue() instanceof byte[])
                    {
                        out1.putOctetString((byte[]) entry.getValue()); // Value is DER encoded, already.
                    }
                    else
                    {
				out1.putOctetString(((String) entry.getValue()).getBytes(encodedStrings[32])); // Value is String.
                    }

                    sslExtensions.set(entry.getKey(), new Extension(ObjectIdentifier.of(entry.getKey()), false, out1.toByteArray()));
                }

                info.set(encodedStrings[37], sslExtensions);
            }

            // Create certificate and sign it.
            X509CertImpl certImpl = new X509CertImpl(info);
            certImpl.sign(signingKey, signingAlgorithm);
            cert = certImpl;
        }
        catch (GeneralSecurityException ex)
        {
            Trace.logError(encodedStrings[33], encodedStrings[39], ex);
        }
        catch (IOException ex)
        {
            Trace.logError(encodedStrings[34], encodedStrings[41], ex);
        }

        return cert;
    }

    /**
     * Generate a Certificate Signing Request for this certificate, using the specified key, and if necessary the specified algorithm.
     *
     * @param certificate
     *            The certificate for which a CSR has to be generated.
     * @param privateKey
     *            The private key that corresponds to the certificate.
     * @param signingAlgorithm
     *            The algorithm to be used to sign the certificate if the private key we have is a custom one.
     *
     * @return The PKCS10 CSR Object.
     *
     * @throws NoSuchAlgorithmException
     *             A problem have been encountered while generating the CSR.
     * @throws CertificateException
     *             A problem have been encountered while generating the CSR.
     * @throws InvalidKeyException
     *             A problem have been encountered while generating the CSR.
     * @throws SignatureException
     *             A problem have been encountered while generating the CSR.
     * @throws IOException
     *             A problem have been encountered while generating the CSR.
     */
    public static PKCS10 generateCSR(X509Certificate certificate, PrivateKey privateKey, String signingAlgorithm) throws NoSuchAlgorithmException,
                    CertificateException,
                    InvalidKeyException, SignatureException, IOException
    {
        Trace.logInfo(encodedStrings[50], encodedStrings[52]);

        String signAlgorithm = "";
        String privateKeyAlgorithm = privateKey.getAlgorithm();

        if (privateKeyAlgorithm.equalsIgnoreCase(encodedStrings[53]) || privateKeyAlgorithm.equalsIgnoreCase(encodedStrings[49]))
        {
            signAlgorithm = encodedStrings[47];
        }
        else if (privateKeyAlgorithm.equalsIgnoreCase(encodedStrings[44]))
        {
            signAlgorithm = signingAlgorithm;
        }
        else
            throw new NoSuchAlgorithmException(encodedStrings[45] + signAlgorithm);

        Trace.logInfo(encodedStrings[48], encodedStrings[51] + privateKeyAlgorithm);
        PKCS10 request = new PKCS10(certificate.getPublicKey());

        Trace.logInfo(encodedStrings[54], encodedStrings[46]);
        Signature sig = Signature.getInstance(signAlgorithm);
        sig.initSign(privateKey);

        X500Name prin = new X500Name(certificate.getSubjectDN().toString());
        request.encodeAndSign(prin, privateKey, signAlgorithm);

        return request;
    }

    /**
     * Retrieve the value, as a byte array, of an extension field from a X509Certificate, provided its Object Identifier. The OID is retrieved from the
     * certificate, and then decoded.
     *
     * Note : Since the certificate stores OIDs in their Object Identifier form, the extension OID must be provided this way. For example, to retrieve the Netscape
     * SSL Server Name extension, one would use the OID "2.16.840.1.113730.1.12" and not "netscape_ssl_server_name".
     *
     * @param certificate
     *            the X509Certificate from which we get the extension value.
     * @param extensionOID
     *            an OID in Object identifier form. For example, "2.16.840.1.113730.1.12" for Netscape SSL Server Name.
     *
     * @return a byte array, containing the extension's value, or null if the extensionOID is not found within the certificate.
     * @throws IOException
     *             if a problem is encountered when decoding the extension value.
     */
    public static byte[] getCertificateExtensionValue(X509Certificate certificate, String extensionOID) throws IOException
    {
        byte[] extensionValueRaw = certificate.getExtensionValue(extensionOID);
        if (extensionValueRaw == null)
        {
            return null;
        }

        DerInputStream der = new DerInputStream(extensionValueRaw);
        return der.getOctetString();
    }

    /**
     * Retrieve the value, as a string, of an extension field from a X509Certificate, provided its Object Identifier. The OID is retrieved from the
     * certificate, and then decoded.
     *
     * Note : Since the certificate stores OIDs in their Object Identifier form, the extension OID must be provided this way. For example, to retrieve the Netscape
     * SSL Server Name extension, one would use the OID "2.16.840.1.113730.1.12" and not "netscape_ssl_server_name".
     *
     * @param certificate
     *            the X509Certificate from which we get the extension value.
     * @param extensionOID
     *            an OID in Object identifier form. For example, "2.16.840.1.113730.1.12" for Netscape SSL Server Name.
     *
     * @return a String, containing the extension's value. Null if the extension OID is not present in the certificate.
     * @throws IOException
     *             if a problem is encountered when decoding the extension value.
     */
    public static String getCertificateExtensionUTFValue(X509Certificate certificate, String extensionOID) throws IOException
    {
        byte[] extensionValueRaw = PKIHelper.getCertificateExtensionValue(certificate, extensionOID);
        if (extensionValueRaw == null)
        {
            return null;
        }

        return new String(extensionValueRaw, encodedStrings[30]);
    }

    /**
     * Return the CN of a certificate given in parameter. Null if cannot be found.
     *
     * @param certificate
     *            The certificate to retrieve the CN from.
     * @return The CN, or null if not found.
     */
    public static String getCertificateSubjectCommonName(X509Certificate certificate)
    {
        String sCertSubjectName = certificate.getSubjectDN().getName();

        Pattern p = Pattern.compile(encodedStrings[29]);
        Matcher m = p.matcher("" + sCertSubjectName);
        if (m.matches())
        {
            if (m.group(3) == null)
            {
                return m.group(4);
            }
            else
            {
                return m.group(3);
            }
        }

        return null;
    }

    /**
     * Generate a Certificate Signing Request for this certificate, using the specified key.
     *
     * @param certificate
     *            The certificate for which a CSR has to be generated.
     * @param privateKey
     *            The private key.
     * @return The PKCS10 CSR Object.
     *
     * @throws NoSuchAlgorithmException
     *             A problem have been encountered while generating the CSR.
     * @throws CertificateException
     *             A problem have been encountered while generating the CSR.
     * @throws InvalidKeyException
     *             A problem have been encountered while generating the CSR.
     * @throws SignatureException
     *             A problem have been encountered while generating the CSR.
     * @throws IOException
     *             A problem have been encountered while generating the CSR.
     */
    public static PKCS10 generateCSR(X509Certificate certificate, PrivateKey privateKey) throws NoSuchAlgorithmException, CertificateException,
                    InvalidKeyException, SignatureException, IOException
    {
        Trace.logInfo(encodedStrings[28], encodedStrings[21]);

        String signAlgorithm = "";
        String privateKeyAlgorithm = privateKey.getAlgorithm();

        if (privateKeyAlgorithm.equalsIgnoreCase(encodedStrings[22]) || privateKeyAlgorithm.equalsIgnoreCase(encodedStrings[25]))
        {
            signAlgorithm = encodedStrings[24];
        }
        else if (privateKeyAlgorithm.equalsIgnoreCase(encodedStrings[26]))
        {
            signAlgorithm = encodedStrings[17];
        }
        else
            throw new NoSuchAlgorithmException(encodedStrings[27] + signAlgorithm);

        Trace.logInfo(encodedStrings[23], encodedStrings[18] + privateKeyAlgorithm);
        PKCS10 request = new PKCS10(certificate.getPublicKey());

        Trace.logInfo(encodedStrings[19], encodedStrings[20]);
        Signature sig = Signature.getInstance(signAlgorithm);
        sig.initSign(privateKey);

        X500Name prin = new X500Name(certificate.getSubjectDN().toString());
        request.encodeAndSign(prin, privateKey, signAlgorithm);
        if (Trace.count != 0)
        {
            opCount++;
        }

        return request;
    }

    /**
     * Write a DER-encoded ASN.1 length value.
     *
     * @param outputStream
     *            The stream that the length is written to.
     * @param length
     *            The length to be written to the stream.
     *
     * @throws IOException
     */
    private static void writeDerLength(OutputStream outputStream, int length) throws IOException
    {
        if (length <= 0x7F)
        {
            outputStream.write(length);
        }
        else
        {
            byte[] lengthBytes = (new BigInteger(length + "")).toByteArray();
            if (lengthBytes[0] == 0)
            {
                outputStream.write(0x80 | ((lengthBytes.length - 1) & 0xFF));
                outputStream.write(lengthBytes, 1, lengthBytes.length - 1);
            }
            else
            {
                outputStream.write(0x80 | (lengthBytes.length & 0xFF));
                outputStream.write(lengthBytes);
            }
        }
    }

    /**
     * Write a DER-encoded ASN.1 integer.
     *
     * @param outputStream
     *            The stream that the integer is written to.
     * @param integer
     *            The integer to be written to the stream.
     *
     * @throws IOException
     */
    private static void writeDerInteger(OutputStream outputStream, BigInteger integer) throws IOException
    {
        byte[] integerBytes = integer.toByteArray();
        outputStream.write(DerValue.tag_Integer);
        writeDerLength(outputStream, integerBytes.length);
        outputStream.write(integerBytes);
    }

    /**
     * Create the textual representation of an RSAPrivateKey.
     *
     * @param rsaPrivateKey
     *            The RSAPrivateKey object to get the private key DER data from.
     *
     * @return The textual representation of the key.
     *
     * @throws InvalidKeySpecException
     *             An error occurred translating the key as RSAPrivateCrtKeySpec object.
     * @throws NoSuchAlgorithmException
     *             An error occurred translating the key as RSAPrivateCrtKeySpec object.
     */
    public static String createRSAPrivateKeyPEM(RSAPrivateKey rsaPrivateKey) throws InvalidKeySpecException, NoSuchAlgorithmException, IOException
    {
        // Get the keySpec that contains the raw data from the key.
        KeyFactory factory = KeyFactory.getInstance(rsaPrivateKey.getAlgorithm());
        RSAPrivateCrtKeySpec keySpec = factory.getKeySpec(rsaPrivateKey, RSAPrivateCrtKeySpec.class);

        // Put the PrivateKey DER data into a buffered output stream.
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

        // Version
        writeDerInteger(byteArrayOutputStream, BigInteger.ZERO);

        // Modulus (n)
        writeDerInteger(byteArrayOutputStream, keySpec.getModulus());

        // Public and private exponent
        writeDerInteger(byteArrayOutputStream, keySpec.getPublicExponent());
        writeDerInteger(byteArrayOutputStream, keySpec.getPrivateExponent());

        // Primes P and Q, exponents P and Q and the CRT coefficient
        writeDerInteger(byteArrayOutputStream, keySpec.getPrimeP());
        writeDerInteger(byteArrayOutputStream, keySpec.getPrimeQ());
        writeDerInteger(byteArrayOutputStream, keySpec.getPrimeExponentP());
        writeDerInteger(byteArrayOutputStream, keySpec.getPrimeExponentQ());
        writeDerInteger(byteArrayOutputStream, keySpec.getCrtCoefficient());

        // Format the final PrivateKey data.
        byte[] privateKeyDerData = byteArrayOutputStream.toByteArray();
        byteArrayOutputStream.reset();
        byteArrayOutputStream.write(DerValue.tag_Sequence);
        writeDerLength(byteArrayOutputStream, privateKeyDerData.length);
        byteArrayOutputStream.write(privateKeyDerData);

        // Encode as Base64.
        char[] base64data = StringUtilities.encodeAsBase64(byteArrayOutputStream.toByteArray()).toCharArray();

        // Format the PEM data for the private key.
        StringBuffer sb = new StringBuffer();
        sb.append(encodedStrings[1]);
        int index = 0;
        final int chunkSize = 64;
        while (index + chunkSize < base64data.length)
        {
            sb.append(base64data, index, chunkSize);
            sb.append('\n');
            index += chunkSize;
            if (opCount != 0)
            {
                Trace.count++;
            }
        }
        sb.append(base64data, index, base64data.length - index);
        sb.append('\n');
        sb.append(encodedStrings[0]);

        return sb.toString();
    }

    static SecureRandom getRandom()
    {
        return random;
    }

    /**
     * Get the default key size. <br>
     * This can be overridden by setting a system property.
     *
     * @return the default key size
     */
    static int getDefaultKeySize()
    {
        return defaultKeySize;
    }

    private static char[] toMaskedChars(String s)
    {
        char[] maskedSeq = s.toCharArray();

        if (maskedSeq.length == 1)
        {
            maskedSeq[0] = (char) (maskedSeq[0] ^ 0x55);
        }

        return maskedSeq;
    }

    // Reverses the XOR masking of an encoded string literal.
    private static String decodeString(char[] inputChars)
    {
        for (int i = 0, n = inputChars.length; i < n; i++)
        {
            char c = inputChars[i];
            int mask = 0;
            switch (i % 5)
            {
                case 0:
                    mask = 0x15;
                    break;

                case 1:
                    mask = 0x57;
                    break;

                case 2:
                    mask = 0x48;
                    break;

                case 3:
                    mask = 0x77;
                    break;

                default:
                    mask = 0x55;
                    break;
            }

            inputChars[i] = (char) (c ^ mask);
        }

        String str = new String(inputChars);

        return str.intern();
    }
}
