/*
 * Builds RSA key pairs and X.509 certificates with BouncyCastle for tests, and exports them as
 * PKCS#12 archives or PEM text. selfSigned, timestampAuthority and chain all go through issue,
 * which signs each certificate either with its own key or with its issuer's key. Each Identity
 * keeps a link to its issuer, so pkcs12 can export the whole chain from any identity. Serial
 * numbers come from one shared atomic counter.
 */
package com.obbetra;

import java.io.ByteArrayOutputStream;
import java.io.StringWriter;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Function;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.AuthorityInformationAccess;
import org.bouncycastle.asn1.x509.CRLDistPoint;
import org.bouncycastle.asn1.x509.DistributionPoint;
import org.bouncycastle.asn1.x509.DistributionPointName;
import org.bouncycastle.asn1.x509.ExtendedKeyUsage;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.KeyPurposeId;
import org.bouncycastle.asn1.x509.X509ObjectIdentifiers;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.openssl.jcajce.JcaPEMWriter;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

/** A small test PKI made with BouncyCastle: key pairs and certificates, exported as PKCS#12 or PEM. */
public final class TestPki {
    /**
     * Seeded with the current time and incremented once per certificate, so no two certificates
     * made in one run share a serial.
     */
    private static final AtomicLong SERIAL = new AtomicLong(System.currentTimeMillis());

    public static final class Identity {
        public final KeyPair keys;
        public final X509Certificate certificate;
        /**
         * Null for a self-signed identity. Otherwise it is the identity whose key signed this
         * certificate, and pkcs12 follows these links.
         */
        public final Identity issuer;

        Identity(KeyPair keys, X509Certificate certificate, Identity issuer) {
            this.keys = keys;
            this.certificate = certificate;
            this.issuer = issuer;
        }

        /** The identity's key and certificate chain as a PKCS#12 archive. */
        public byte[] pkcs12(String password) throws Exception {
            java.util.List<Certificate> chain = new java.util.ArrayList<>();
            // Walks from this identity up through its issuers, so the chain starts with the leaf
            // and ends with the root. For the signer made by chain, that gives three certificates.
            for (Identity i = this; i != null; i = i.issuer) {
                chain.add(i.certificate);
            }
            KeyStore ks = KeyStore.getInstance("PKCS12");
            // load(null, null) initialises an empty keystore; setKeyEntry fails on a keystore that
            // was never loaded.
            ks.load(null, null);
            // The same password protects both the key entry and the archive, so one password opens
            // both.
            ks.setKeyEntry("key", keys.getPrivate(), password.toCharArray(), chain.toArray(new Certificate[0]));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ks.store(out, password.toCharArray());
            return out.toByteArray();
        }

        public byte[] certificatePem() throws Exception {
            return pem(certificate);
        }

        /**
         * JcaPEMWriter writes the private key unencrypted.
         */
        public byte[] keyPem() throws Exception {
            return pem(keys.getPrivate());
        }
    }

    private TestPki() {
    }

    public static Identity selfSigned(String dn) throws Exception {
        // Self-signed and marked as a CA, so key usage allows signing certificates, CRLs and data.
        return issue(dn, null, true);
    }

    /** A self-signed certificate for a timestamp authority (extended key usage timeStamping, critical). */
    public static Identity timestampAuthority(String dn) throws Exception {
        // Passed as not a CA, so key usage is digitalSignature and nonRepudiation, with critical
        // timeStamping as the only extended usage.
        return issue(dn, null, false, new Extension(Extension.extendedKeyUsage, true, new ExtendedKeyUsage(KeyPurposeId.id_kp_timeStamping).getEncoded()));
    }

    /**
     * A small PKI: a root CA, an intermediate CA whose CRL distribution point is crlUrl(root), and a
     * signer (the answer; its issuer is the intermediate) whose OCSP responder is ocspUrl and CRL
     * distribution point crlUrl(intermediate).
     */
    public static Identity chain(String ocspUrl, Function<X509Certificate, String> crlUrl) throws Exception {
        // Each CRL URL is computed from the issuing certificate: crlUrl receives the root for the
        // intermediate's distribution point and the intermediate for the signer's.
        Identity root = issue("CN=Test Root CA", null, true);
        Identity intermediate = issue("CN=Test Intermediate CA", root, true, crl(crlUrl.apply(root.certificate)));
        // Only the leaf gets the non-critical authority information access extension that names
        // the OCSP responder.
        return issue("CN=Test PKI Signer", intermediate, false, crl(crlUrl.apply(intermediate.certificate)),
                new Extension(Extension.authorityInfoAccess, false, new AuthorityInformationAccess(X509ObjectIdentifiers.ocspAccessMethod,
                        new GeneralName(GeneralName.uniformResourceIdentifier, ocspUrl)).getEncoded()));
    }

    private static Extension crl(String url) throws Exception {
        GeneralNames names = new GeneralNames(new GeneralName(GeneralName.uniformResourceIdentifier, url));
        // One non-critical distribution point with a full name only; reasons and CRL issuer are
        // left empty.
        return new Extension(Extension.cRLDistributionPoints, false,
                new CRLDistPoint(new DistributionPoint[] {new DistributionPoint(new DistributionPointName(names), null, null)}).getEncoded());
    }

    /** A certificate for dn issued by issuer (self-signed when issuer is null), with extra extensions. */
    public static Identity issue(String dn, Identity issuer, boolean ca, Extension... extensions) throws Exception {
        KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
        gen.initialize(2048);
        KeyPair keys = gen.generateKeyPair();
        X500Name subject = new X500Name(dn);
        // A self-signed certificate uses its own subject as issuer. An issued one reads the name
        // back from the issuer's certificate as a string.
        X500Name issuerName = issuer == null ? subject : new X500Name(issuer.certificate.getSubjectX500Principal().getName());
        long now = System.currentTimeMillis();
        // Validity runs from one hour before now to 365 days after: 3600000 ms is one hour and
        // 86400000 ms is one day.
        JcaX509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(issuerName, BigInteger.valueOf(SERIAL.incrementAndGet()),
                new Date(now - 3600_000L), new Date(now + 365L * 86400_000L), subject, keys.getPublic());
        // Always present and critical, carrying only the CA flag with no path length limit.
        builder.addExtension(Extension.basicConstraints, true, new BasicConstraints(ca));
        for (Extension e : extensions) {
            // Caller extensions are added as given, keeping their own criticality.
            builder.addExtension(e);
        }
        // The extension is critical. CA certificates may sign certificates, CRLs and data, while
        // end-entity certificates may sign data with non-repudiation.
        builder.addExtension(Extension.keyUsage, true, new KeyUsage(ca ? KeyUsage.keyCertSign | KeyUsage.cRLSign | KeyUsage.digitalSignature
                : KeyUsage.digitalSignature | KeyUsage.nonRepudiation));
        // A self-signed certificate is signed with its own new key, and an issued one with the
        // issuer's private key, so its signature verifies against the issuer's public key.
        KeyPair signer = issuer == null ? keys : issuer.keys;
        X509Certificate cert = new JcaX509CertificateConverter().getCertificate(
                builder.build(new JcaContentSignerBuilder("SHA256withRSA").build(signer.getPrivate())));
        return new Identity(keys, cert, issuer);
    }

    static byte[] pem(Object o) throws Exception {
        StringWriter w = new StringWriter();
        // Closing the writer at the end of the try block flushes the PEM text into w before it is
        // read.
        try (JcaPEMWriter pw = new JcaPEMWriter(w)) {
            pw.writeObject(o);
        }
        // PEM output is ASCII text, so US-ASCII encoding gives the exact bytes.
        return w.toString().getBytes(java.nio.charset.StandardCharsets.US_ASCII);
    }
}
