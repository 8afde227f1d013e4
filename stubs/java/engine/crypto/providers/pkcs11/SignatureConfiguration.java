package engine.crypto.providers.pkcs11;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.security.cert.X509Certificate;

import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.cert.jcajce.JcaX509CertificateHolder;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.DefaultSignatureAlgorithmIdentifierFinder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;

/**
 * Engine stand-in for com.obbetra.crypto.providers.pkcs11.SignatureConfiguration: a signature
 * whose CMS signer info is signed by a private key object in the PKCS#11 token.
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
        CMSSignedDataGenerator generator = new CMSSignedDataGenerator();
        generator.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(new JcaDigestCalculatorProviderBuilder().build()).build(token, certificate));
        generator.addCertificate(new JcaX509CertificateHolder(certificate));
        return generator.generate(new CMSProcessableByteArray(content), false).getEncoded();
    }
}
