package engine.crypto.providers.globalsigndss;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.cert.X509Certificate;
import java.util.HexFormat;
import java.util.List;

import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.DefaultSignatureAlgorithmIdentifierFinder;

/**
 * Engine stand-in for com.obbetra.crypto.providers.globalsigndss.SignatureConfiguration (type 1):
 * the CMS signature is made here; the service's identity key signs the hash of its signed
 * attributes (GET v2/identity/ID/sign/HASH).
 */
public class SignatureConfiguration extends engine.sign.SignatureConfiguration {
    final Session session;
    final String identity;
    final X509Certificate certificate;

    SignatureConfiguration(Session session, String identity, X509Certificate certificate) {
        super(1);
        this.session = session;
        this.identity = identity;
        this.certificate = certificate;
    }

    @Override
    public byte[] sign(byte[] content) throws Exception {
        String algorithm = certificate.getPublicKey().getAlgorithm().equals("EC") ? "SHA256withECDSA" : "SHA256withRSA";
        ByteArrayOutputStream signedAttributes = new ByteArrayOutputStream();
        ContentSigner service = new ContentSigner() {
            public AlgorithmIdentifier getAlgorithmIdentifier() {
                return new DefaultSignatureAlgorithmIdentifierFinder().find(algorithm);
            }

            public OutputStream getOutputStream() {
                return signedAttributes;
            }

            public byte[] getSignature() {
                try {
                    String hash = HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(signedAttributes.toByteArray()));
                    return HexFormat.of().parseHex(session.get("identity/" + identity + "/sign/" + hash, "GET", null).path("signature").asText());
                } catch (java.security.NoSuchAlgorithmException e) {
                    throw new IllegalStateException(e);
                }
            }
        };
        return cms(content, service, certificate, List.of(certificate));
    }

    @Override
    public String signerName() {
        return engine.crypto.providers.pkcs11.SignatureConfiguration.commonName(certificate);
    }
}
