package engine.crypto.providers.builtin;

import engine.Obj;

import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.List;

import org.bouncycastle.asn1.x500.RDN;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.asn1.x500.style.IETFUtils;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

/**
 * Engine stand-in for com.obbetra.crypto.providers.builtin.SignatureConfiguration (type 4): a
 * soft key and its certificate chain from a PKCS#12 archive; signs with BouncyCastle CMS (SHA-256),
 * with a signature timestamp from the provider's timestamp authority when it has a TimestampUrl.
 */
public class SignatureConfiguration extends engine.sign.SignatureConfiguration {
    final Obj provider;
    final PrivateKey key;
    final List<X509Certificate> chain;

    SignatureConfiguration(Obj provider, PrivateKey key, List<X509Certificate> chain) {
        super(4);
        this.provider = provider;
        this.key = key;
        this.chain = chain;
    }

    @Override
    public byte[] sign(byte[] content) throws Exception {
        String alg = key.getAlgorithm().equals("EC") ? "ECDSA" : key.getAlgorithm();
        byte[] cms = cms(content, new JcaContentSignerBuilder("SHA256with" + alg).build(key), chain.get(0), chain);
        return provider.get("TimestampUrl") == null ? cms : timestamped(cms, new TimestampConfiguration(provider));
    }

    @Override
    public String signerName() {
        RDN[] cn = X500Name.getInstance(chain.get(0).getSubjectX500Principal().getEncoded()).getRDNs(BCStyle.CN);
        return cn.length == 0 ? chain.get(0).getSubjectX500Principal().getName() : IETFUtils.valueToString(cn[0].getFirst().getValue());
    }
}
