/*
 * Identifies a pooled connection by source address and port. It also carries the private key,
 * certificate chain and trusted certificates a client needs to connect there. Equality and hashing
 * use only address and port, so two keys for one source with different credentials count as one
 * key.
 */
package com.valtarex.protocols.adsap2;

import java.security.PrivateKey;
import java.security.cert.X509Certificate;

/**
 * The key of the connection pool: a source's address and port, and the
 * identity and trust a client uses to connect to it.
 */
public class Adsap2Key
{
    private final String address;
    private final int port;
    private final PrivateKey privateKey;
    private final X509Certificate[] certificateChain;
    private final X509Certificate[] trustedCertificates;

    public Adsap2Key(String address, int port, PrivateKey privateKey, X509Certificate[] certificateChain,
        X509Certificate[] trustedCertificates)
    {
        this.address = address;
        this.port = port;
        this.privateKey = privateKey;
        this.certificateChain = certificateChain;
        this.trustedCertificates = trustedCertificates;
    }

    public String getAddress()
    {
        return address;
    }

    public int getPort()
    {
        return port;
    }

    /**
     * These getters are package-private, so only classes in this package, such as the session
     * factory, read the credentials.
     */
    PrivateKey getPrivateKey()
    {
        return privateKey;
    }

    X509Certificate[] getCertificateChain()
    {
        return certificateChain;
    }

    X509Certificate[] getTrustedCertificates()
    {
        return trustedCertificates;
    }

    @Override
    public boolean equals(Object o)
    {
        // The address must not be null, because equals and hashCode call methods on it.
        return (o instanceof Adsap2Key) && ((Adsap2Key) o).address.equals(address) && ((Adsap2Key) o).port == port;
    }

    @Override
    public int hashCode()
    {
        // This uses the same two fields as equals, so equal keys get equal hashes.
        return address.hashCode() * 31 + port;
    }
}
