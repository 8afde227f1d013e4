package engine.crypto.providers.pkcs11;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.security.cert.X509Certificate;
import java.util.List;

import org.bouncycastle.asn1.x500.RDN;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.asn1.x500.style.IETFUtils;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.DefaultSignatureAlgorithmIdentifierFinder;

/**
 * Engine stand-in for com.obbetra.crypto.providers.pkcs11.SignatureConfiguration (type 3): a
 * signature whose CMS signer info is signed by a private key object in the PKCS#11 token, with a
 * signature timestamp from the session's timestamp authority when it has a TimestampUrl.
 */
public class SignatureConfiguration extends engine.sign.SignatureConfiguration {
    final Session session;
    final long key;
    final X509Certificate certificate;

    SignatureConfiguration(Session session, long key, X509Certificate certificate) {
        super(3);
        this.session = session;
        this.key = key;
        this.certificate = certificate;
    }

    @Override
    public byte[] sign(byte[] content) throws Exception {
        ByteArrayOutputStream signedAttributes = new ByteArrayOutputStream();
        ContentSigner token = new ContentSigner() {
            public AlgorithmIdentifier getAlgorithmIdentifier() {
                return new DefaultSignatureAlgorithmIdentifierFinder().find("SHA256withRSA");
            }

            public OutputStream getOutputStream() {
                return signedAttributes;
            }

            public byte[] getSignature() {
                return session.sign(key, signedAttributes.toByteArray());
            }
        };
        byte[] cms = cms(content, token, certificate, List.of(certificate));
        return session.get("TimestampUrl") == null ? cms : timestamped(cms, new TimestampConfiguration(session));
    }

    @Override
    public String signerName() {
        return commonName(certificate);
    }

    /** The certificate subject's common name (the whole subject where it has none). */
    public static String commonName(X509Certificate certificate) {
        RDN[] cn = X500Name.getInstance(certificate.getSubjectX500Principal().getEncoded()).getRDNs(BCStyle.CN);
        return cn.length == 0 ? certificate.getSubjectX500Principal().getName() : IETFUtils.valueToString(cn[0].getFirst().getValue());
    }
}
