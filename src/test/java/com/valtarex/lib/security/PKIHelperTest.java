package com.valtarex.lib.security;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.interfaces.RSAPublicKey;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

import sun.security.pkcs10.PKCS10;
import sun.security.util.DerInputStream;
import sun.security.util.DerOutputStream;
import sun.security.util.DerValue;

public class PKIHelperTest
{
    private static final String COMMENT_OID = "2.16.840.1.113730.1.13";

    @Test
    public void keyPairsComeFromTheirPools()
    {
        KeyPair pair = PKIHelper.getKeyPair();
        assertEquals(2048, ((RSAPublicKey) pair.getPublic()).getModulus().bitLength());
        PKIHelper.recycleKeyPair(pair);
        assertSame(pair, PKIHelper.getKeyPair());
        assertEquals(2048, ((RSAPublicKey) PKIHelper.getKeyPair(2048).getPublic()).getModulus().bitLength());
    }

    @Test
    public void certificatesCarryTheirSubjectExtensionsAndSignature() throws Exception
    {
        KeyPair caKeys = PKIHelper.getKeyPair();
        Map<String, Object> ext = new HashMap<String, Object>();
        ext.put(COMMENT_OID, "made by a test");
        X509Certificate ca = PKIHelper.generateCertificate("CN=Test CA, O=Valtarex", caKeys, ext);
        ca.verify(caKeys.getPublic());
        assertEquals("SHA256withRSA", ca.getSigAlgName());
        assertEquals("Test CA", PKIHelper.getCertificateSubjectCommonName(ca));
        assertEquals("made by a test", PKIHelper.getCertificateExtensionUTFValue(ca, COMMENT_OID));
        assertNull(PKIHelper.getCertificateExtensionValue(ca, "2.16.840.1.113730.1.12"));

        KeyPair deviceKeys = PKIHelper.getKeyPair();
        ext.put(COMMENT_OID, new byte[] { 1, 2, 3 });
        X509Certificate device = PKIHelper.generateSignedCertificate("O=Valtarex, CN=\"device, one\"", deviceKeys,
            caKeys.getPrivate(), ext);
        device.verify(caKeys.getPublic());
        assertEquals(deviceKeys.getPublic(), device.getPublicKey());
        assertEquals("device, one", PKIHelper.getCertificateSubjectCommonName(device));
        assertArrayEquals(new byte[] { 1, 2, 3 }, PKIHelper.getCertificateExtensionValue(device, COMMENT_OID));

        X509Certificate sha1 = PKIHelper.generateCertificate("CN=old", deviceKeys, "SHA1withRSA");
        assertEquals("SHA1withRSA", sha1.getSigAlgName());
    }

    @Test
    public void csrsAreSignedByTheCertificatesKey() throws Exception
    {
        KeyPair keys = PKIHelper.getKeyPair();
        X509Certificate cert = PKIHelper.generateCertificate("CN=csr, O=Valtarex", keys);
        PKCS10 csr = new PKCS10(PKIHelper.generateCSR(cert, keys.getPrivate()).getEncoded());
        assertEquals("CN=csr, O=Valtarex", csr.getSubjectName().toString());
        assertEquals(keys.getPublic(), csr.getSubjectPublicKeyInfo());

        KeyPairGenerator ec = KeyPairGenerator.getInstance("EC");
        ec.initialize(256);
        KeyPair ecKeys = ec.generateKeyPair();
        X509Certificate ecCert = PKIHelper.generateCertificate("CN=ec", ecKeys, "SHA256withECDSA");
        PKCS10 ecCsr = new PKCS10(PKIHelper.generateCSR(ecCert, ecKeys.getPrivate(), "SHA384withECDSA").getEncoded());
        assertEquals("SHA384withECDSA", ecCsr.getSigAlg());
    }

    @Test
    public void privateKeyPemHoldsThePkcs1Key() throws Exception
    {
        RSAPrivateCrtKey key = (RSAPrivateCrtKey) PKIHelper.getKeyPair().getPrivate();
        String pem = PKIHelper.createRSAPrivateKeyPEM(key);
        assertTrue(pem.startsWith("-----BEGIN RSA PRIVATE KEY-----\n"));
        assertTrue(pem.endsWith("\n-----END RSA PRIVATE KEY-----\n"));
        String body = pem.substring(pem.indexOf('\n') + 1, pem.lastIndexOf("-----END"));
        for (String line : body.split("\n"))
        {
            assertTrue(line.length() <= 64);
        }
        DerValue[] ints = new DerInputStream(Base64.getMimeDecoder().decode(body)).getSequence(9);
        assertEquals(9, ints.length);
        assertEquals(key.getModulus(), ints[1].getBigInteger());
        assertEquals(key.getCrtCoefficient(), ints[8].getBigInteger());
    }

    @Test
    public void encodedPublicKeySpecReadsPkcs1OrFallsBack() throws Exception
    {
        RSAPublicKey pub = (RSAPublicKey) PKIHelper.getKeyPair().getPublic();
        DerOutputStream seq = new DerOutputStream();
        seq.putInteger(pub.getModulus());
        seq.putInteger(pub.getPublicExponent());
        DerOutputStream der = new DerOutputStream();
        der.write(DerValue.tag_Sequence, seq);
        RSAEncodedPublicKeySpec spec = new RSAEncodedPublicKeySpec(der.toByteArray());
        assertEquals(pub, KeyFactory.getInstance("RSA").generatePublic(spec.getKeySpec()));

        RSAEncodedPublicKeySpec bad = new RSAEncodedPublicKeySpec(new byte[] { 5 });
        assertEquals(BigInteger.ZERO, bad.getModulus());
        assertEquals(BigInteger.valueOf(65537), bad.getPublicExponent());
    }
}
