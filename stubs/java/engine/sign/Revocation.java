package engine.sign;

import engine.Fail;
import engine.Http;

import java.io.ByteArrayInputStream;
import java.net.URI;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.bouncycastle.asn1.ASN1IA5String;
import org.bouncycastle.asn1.x509.AccessDescription;
import org.bouncycastle.asn1.x509.AuthorityInformationAccess;
import org.bouncycastle.asn1.x509.CRLDistPoint;
import org.bouncycastle.asn1.x509.DistributionPoint;
import org.bouncycastle.asn1.x509.DistributionPointName;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateHolder;
import org.bouncycastle.cert.ocsp.BasicOCSPResp;
import org.bouncycastle.cert.ocsp.CertificateID;
import org.bouncycastle.cert.ocsp.OCSPReqBuilder;
import org.bouncycastle.cert.ocsp.OCSPResp;
import org.bouncycastle.cert.ocsp.SingleResp;
import org.bouncycastle.operator.jcajce.JcaContentVerifierProviderBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;

/**
 * Engine stand-in: revocation information of certificates fetched through the engine's HTTP client
 * (Http: the SDK's proxy honoured) with BouncyCastle: OCSP responses from the responder named in
 * a certificate's authority information access, CRLs from its CRL distribution points; and
 * certificate chains built from a set of known certificates.
 */
public final class Revocation {
    private Revocation() {
    }

    /** The chain of cert (cert first) from the known certificates, up to a self-signed one or a missing issuer. */
    public static List<X509Certificate> chain(X509Certificate cert, Collection<X509Certificate> known) {
        List<X509Certificate> chain = new ArrayList<>();
        for (X509Certificate c = cert; c != null && !chain.contains(c); c = issuer(c, known)) {
            chain.add(c);
            if (c.getSubjectX500Principal().equals(c.getIssuerX500Principal())) break;
        }
        return chain;
    }

    private static X509Certificate issuer(X509Certificate cert, Collection<X509Certificate> known) {
        for (X509Certificate k : known) {
            if (!k.getSubjectX500Principal().equals(cert.getIssuerX500Principal())) continue;
            try {
                cert.verify(k.getPublicKey());
                return k;
            } catch (Exception e) {
                // not this one
            }
        }
        return null;
    }

    /**
     * An OCSP response (DER) for cert from the responder its authority information access names,
     * or null where it names none. An unreachable responder fails with code 24, an answer that is
     * not a successful response for cert by issuer (or a responder it certified) with code 21.
     */
    public static byte[] ocsp(X509Certificate cert, X509Certificate issuer) throws Exception {
        List<String> urls = urls(cert, true);
        if (urls.isEmpty()) return null;
        CertificateID id = new CertificateID(new JcaDigestCalculatorProviderBuilder().build().get(CertificateID.HASH_SHA1),
                new JcaX509CertificateHolder(issuer), cert.getSerialNumber());
        byte[] answer = Http.request(URI.create(urls.get(0)), "application/ocsp-request", new OCSPReqBuilder().addRequest(id).build().getEncoded(), null);
        OCSPResp response = new OCSPResp(answer);
        if (response.getStatus() != OCSPResp.SUCCESSFUL) throw new Fail(21, "The OCSP responder answered with status " + response.getStatus() + ".");
        BasicOCSPResp basic = (BasicOCSPResp) response.getResponseObject();
        boolean signed = basic.isSignatureValid(new JcaContentVerifierProviderBuilder().build(issuer.getPublicKey()));
        for (X509CertificateHolder responder : basic.getCerts()) {
            signed |= responder.isSignatureValid(new JcaContentVerifierProviderBuilder().build(issuer.getPublicKey()))
                    && basic.isSignatureValid(new JcaContentVerifierProviderBuilder().build(responder));
        }
        for (SingleResp single : basic.getResponses()) {
            if (signed && single.getCertID().equals(id)) return answer;
        }
        throw new Fail(21, "The OCSP response is not the issuer's answer for the certificate.");
    }

    /** The CRL (DER) from cert's first CRL distribution point, checked against issuer; null where it names none. */
    public static byte[] crl(X509Certificate cert, X509Certificate issuer) throws Exception {
        List<String> urls = urls(cert, false);
        if (urls.isEmpty()) return null;
        byte[] answer = Http.exchange(URI.create(urls.get(0)), "GET", null, null, null, null).body;
        try {
            X509CRL crl = (X509CRL) CertificateFactory.getInstance("X.509").generateCRL(new ByteArrayInputStream(answer));
            crl.verify(issuer.getPublicKey());
        } catch (Exception e) {
            throw new Fail(21, "No valid CRL at " + urls.get(0) + ": " + e.getMessage());
        }
        return answer;
    }

    /** The OCSP responder URLs (ocsp) or CRL distribution point URLs of cert. */
    static List<String> urls(X509Certificate cert, boolean ocsp) throws Exception {
        List<String> urls = new ArrayList<>();
        JcaX509CertificateHolder holder = new JcaX509CertificateHolder(cert);
        if (ocsp) {
            AuthorityInformationAccess aia = AuthorityInformationAccess.fromExtensions(holder.getExtensions());
            for (AccessDescription d : aia == null ? new AccessDescription[0] : aia.getAccessDescriptions()) {
                if (d.getAccessMethod().equals(AccessDescription.id_ad_ocsp)) add(urls, d.getAccessLocation());
            }
        } else {
            Extension ext = holder.getExtension(Extension.cRLDistributionPoints);
            for (DistributionPoint dp : ext == null ? new DistributionPoint[0] : CRLDistPoint.getInstance(ext.getParsedValue()).getDistributionPoints()) {
                DistributionPointName name = dp.getDistributionPoint();
                if (name == null || name.getType() != DistributionPointName.FULL_NAME) continue;
                for (GeneralName g : GeneralNames.getInstance(name.getName()).getNames()) {
                    add(urls, g);
                }
            }
        }
        return urls;
    }

    private static void add(List<String> urls, GeneralName name) {
        if (name.getTagNo() == GeneralName.uniformResourceIdentifier && name.getName().toString().startsWith("http")) {
            urls.add(ASN1IA5String.getInstance(name.getName()).getString());
        }
    }
}
