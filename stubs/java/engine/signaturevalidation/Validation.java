package engine.signaturevalidation;

import com.obbetra.crypto.HashAlgorithm;
import com.obbetra.pdf.SignedSignatureField;
import com.obbetra.signaturevalidation.DataSource;
import com.obbetra.signaturevalidation.Indication;
import com.obbetra.signaturevalidation.SubIndication;
import com.obbetra.signaturevalidation.TimeSource;

import engine.Bridge;
import engine.Fail;
import engine.Http;
import engine.Obj;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.URI;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.apache.pdfbox.cos.COSArray;
import org.apache.pdfbox.cos.COSBase;
import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.cos.COSStream;
import org.apache.pdfbox.pdmodel.interactive.digitalsignature.PDSignature;
import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1IA5String;
import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1TaggedObject;
import org.bouncycastle.asn1.cms.Attribute;
import org.bouncycastle.asn1.cms.CMSObjectIdentifiers;
import org.bouncycastle.asn1.cms.ContentInfo;
import org.bouncycastle.asn1.cms.Time;
import org.bouncycastle.asn1.nist.NISTObjectIdentifiers;
import org.bouncycastle.asn1.ocsp.OCSPResponse;
import org.bouncycastle.asn1.oiw.OIWObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.teletrust.TeleTrusTObjectIdentifiers;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.asn1.x500.style.IETFUtils;
import org.bouncycastle.asn1.x509.AccessDescription;
import org.bouncycastle.asn1.x509.AuthorityInformationAccess;
import org.bouncycastle.asn1.x509.CRLDistPoint;
import org.bouncycastle.asn1.x509.CertificateList;
import org.bouncycastle.asn1.x509.DistributionPoint;
import org.bouncycastle.asn1.x509.DistributionPointName;
import org.bouncycastle.asn1.x509.ExtendedKeyUsage;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.KeyPurposeId;
import org.bouncycastle.cert.X509CRLEntryHolder;
import org.bouncycastle.cert.X509CRLHolder;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509ExtensionUtils;
import org.bouncycastle.cert.ocsp.BasicOCSPResp;
import org.bouncycastle.cert.ocsp.CertificateID;
import org.bouncycastle.cert.ocsp.OCSPReqBuilder;
import org.bouncycastle.cert.ocsp.OCSPResp;
import org.bouncycastle.cert.ocsp.RevokedStatus;
import org.bouncycastle.cert.ocsp.SingleResp;
import org.bouncycastle.cert.ocsp.UnknownStatus;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSSignerDigestMismatchException;
import org.bouncycastle.cms.SignerId;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.operator.DigestCalculatorProvider;
import org.bouncycastle.operator.jcajce.JcaContentVerifierProviderBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.bouncycastle.tsp.TimeStampToken;

/**
 * Engine stand-in: one validation run of signaturevalidation.Validator with BouncyCastle. For each
 * signature: the CMS (or RFC 3161 token) verified against the signed byte range, the certificate
 * path built to the trust anchors the profile allows (custom trust list, system trust store,
 * certificates embedded in the signature or the document's DSS), each certificate's validity and
 * revocation status (OCSP or CRL embedded in the signature, then in the DSS, then fetched through
 * engine.Http from the certificate's AIA / CRL distribution points), and the embedded signature
 * time-stamp. Each check raises a constraint event; the worst one is the verdict.
 */
final class Validation {
    private static final int VALID = 1, INVALID = 2, INDETERMINATE = 3;
    private static final int SIG = DataSource.EMBED_IN_SIGNATURE.getFlag(), DOC = DataSource.EMBED_IN_DOCUMENT.getFlag(),
            DOWNLOAD = DataSource.DOWNLOAD.getFlag(), SYSTEM = DataSource.SYSTEM.getFlag(), CUSTOM = DataSource.CUSTOM_TRUST_LIST.getFlag();
    private static final ASN1ObjectIdentifier REVOCATION_ARCHIVAL = new ASN1ObjectIdentifier("1.2.840.113583.1.1.8");
    private static final Map<ASN1ObjectIdentifier, HashAlgorithm> HASHES = Map.of(PKCSObjectIdentifiers.md5, HashAlgorithm.MD5,
            TeleTrusTObjectIdentifiers.ripemd160, HashAlgorithm.RIPEMD_160, OIWObjectIdentifiers.idSHA1, HashAlgorithm.SHA_1,
            NISTObjectIdentifiers.id_sha256, HashAlgorithm.SHA_256, NISTObjectIdentifiers.id_sha384, HashAlgorithm.SHA_384,
            NISTObjectIdentifiers.id_sha512, HashAlgorithm.SHA_512, NISTObjectIdentifiers.id_sha3_256, HashAlgorithm.SHA3_256,
            NISTObjectIdentifiers.id_sha3_384, HashAlgorithm.SHA3_384, NISTObjectIdentifiers.id_sha3_512, HashAlgorithm.SHA3_512);
    private static List<X509Certificate> systemAnchors;

    private final Validator validator;
    private final engine.pdf.Document doc;
    private final int timeSources, revocationSources, signingTrust, timeStampTrust;
    private final Date now = new Date();
    /** Every certificate known to this run and the sources it came from. */
    private final Map<X509Certificate, Integer> known = new LinkedHashMap<>();
    private final List<Revocation> documentRevocation = new ArrayList<>();

    /** Revocation data (an OCSP response or a CRL) and where it came from. */
    private static final class Revocation {
        final int source;
        final BasicOCSPResp ocsp;
        final X509CRLHolder crl;

        Revocation(int source, BasicOCSPResp ocsp, X509CRLHolder crl) {
            this.source = source;
            this.ocsp = ocsp;
            this.crl = crl;
        }
    }

    /** The checks of one signature or time-stamp: events raised, the worst result kept. */
    private final class Verdict {
        final SignedSignatureField field;
        int indication = VALID;
        SubIndication sub;
        String message;

        Verdict(SignedSignatureField field) {
            this.field = field;
        }

        void check(String part, int ind, SubIndication s, String msg) {
            for (Object listener : new ArrayList<>(validator.listeners.values())) {
                Bridge.callback(listener, "constraintHandler", msg, Indication.fromValue(ind), s, field, part);
            }
            if (rank(ind) > rank(indication)) {
                indication = ind;
                sub = s;
                message = msg;
            }
        }

        Obj result(String validMessage) {
            return constraint(indication, sub, indication == VALID ? validMessage : message);
        }
    }

    Validation(Validator validator, engine.pdf.Document doc, Obj profile) {
        this.validator = validator;
        this.doc = doc;
        Obj options = profile.get("ValidationOptions");
        timeSources = options.get("TimeSource", 0);
        revocationSources = options.get("RevocationInformationSources", 0);
        signingTrust = ((Obj) profile.get("SigningCertTrustConstraints")).get("TrustSources", 0);
        timeStampTrust = ((Obj) profile.get("TimeStampTrustConstraints")).get("TrustSources", 0);
        CustomTrustList list = profile.get("CustomTrustList");
        if (list != null) list.certificates.forEach(c -> add(c, CUSTOM));
        if (((signingTrust | timeStampTrust) & SYSTEM) != 0) systemAnchors().forEach(c -> add(c, SYSTEM));
        readDss();
    }

    // ---- one signature field

    Obj validate(engine.pdf.SignatureField field) {
        PDSignature sig = field.signature;
        String subFilter = String.valueOf(sig.getSubFilter());
        boolean stamp = field.type == 3;
        SignedSignatureField wrapper = SignedSignatureField.createDynamicObject(Bridge.handle(field));
        Verdict v = new Verdict(wrapper);
        Obj content;
        byte[] signed = signedContent(sig);
        byte[] contents = sig.getContents();
        if (!stamp && !subFilter.equals("adbe.pkcs7.detached") && !subFilter.equals("ETSI.CAdES.detached")) {
            v.check("signature", INDETERMINATE, SubIndication.FORMAT_FAILURE, "The signature format " + subFilter + " is not supported.");
            content = new Obj(1);
        } else if (signed == null) {
            v.check("signature", INDETERMINATE, SubIndication.SIGNED_DATA_NOT_FOUND, "The signed byte range does not lie within the file.");
            content = new Obj(stamp ? 3 : 2);
        } else if (stamp) {
            content = timeStamp(contents, signed, v, "document time-stamp");
        } else {
            content = signature(contents, signed, v);
        }
        content.set("Validity", v.result("The signature is valid."));
        return new Obj(0).set("SignatureField", field).set("SignatureContent", content);
    }

    private byte[] signedContent(PDSignature sig) {
        int[] r = sig.getByteRange();
        if (r.length != 4 || r[0] != 0 || r[1] < 0 || r[2] < r[1] || r[3] < 0 || (long) r[2] + r[3] > doc.bytes.length) return null;
        byte[] out = Arrays.copyOf(doc.bytes, r[1] + r[3]);
        System.arraycopy(doc.bytes, r[2], out, r[1], r[3]);
        return out;
    }

    /** A CAdES / PKCS#7 detached signature over the byte range. */
    private Obj signature(byte[] contents, byte[] signed, Verdict v) {
        Obj content = new Obj(2);
        CMSSignedData cms;
        SignerInformation si;
        try {
            cms = new CMSSignedData(new CMSProcessableByteArray(signed), contentInfo(contents));
            si = cms.getSignerInfos().getSigners().iterator().next();
        } catch (Exception e) {
            v.check("signature", INDETERMINATE, SubIndication.FORMAT_FAILURE, "The signature is no readable CMS: " + e.getMessage());
            return content;
        }
        content.set("HashAlgorithm", hash(new ASN1ObjectIdentifier(si.getDigestAlgOID())));
        List<X509Certificate> embedded = certificates(cms, SIG);
        X509Certificate signer = signer(si.getSID(), embedded);
        if (signer == null) {
            v.check("signature", INDETERMINATE, SubIndication.NO_SIGNING_CERTIFICATE_FOUND, "The signing certificate cannot be found.");
        } else {
            try {
                boolean ok = si.verify(new JcaSimpleSignerInfoVerifierBuilder().build(signer.getPublicKey()));
                v.check("signature", ok ? VALID : INVALID, ok ? null : SubIndication.SIG_CRYPTO_FAILURE,
                        ok ? "The signature value and the hash of the signed data are correct." : "The signature value is wrong.");
            } catch (CMSSignerDigestMismatchException e) {
                v.check("signature", INVALID, SubIndication.HASH_FAILURE, "The signed data has been changed: its hash does not match.");
            } catch (Exception e) {
                v.check("signature", INVALID, SubIndication.SIG_CRYPTO_FAILURE, "The signature cannot be verified: " + e.getMessage());
            }
        }
        // the validation time: a time-stamp (proof of existence), else the claimed signing time, else now
        Date time = now;
        int source = 0;
        Attribute tsa = si.getUnsignedAttributes() == null ? null : si.getUnsignedAttributes().get(PKCSObjectIdentifiers.id_aa_signatureTimeStampToken);
        if (tsa != null) {
            Verdict tv = new Verdict(v.field);
            Obj ts;
            try {
                ts = timeStamp(tsa.getAttrValues().getObjectAt(0).toASN1Primitive().getEncoded(), si.getSignature(), tv, "signature time-stamp");
            } catch (IOException e) {
                throw new Fail(21, e.getMessage());
            }
            ts.set("Validity", tv.result("The time-stamp is valid."));
            content.set("TimeStamp", ts);
            int tsSource = ts.get("ValidationTimeSource", 0) != 0 ? TimeSource.EXPIRED_TIME_STAMP.getFlag() : TimeSource.PROOF_OF_EXISTENCE.getFlag();
            if (tv.indication == VALID && (timeSources & tsSource) != 0) {
                time = ts.get("Date") == null ? now : Date.from(((OffsetDateTime) ts.get("Date")).toInstant());
                source = tsSource;
            }
        }
        if (source == 0 && (timeSources & TimeSource.SIGNATURE_TIME.getFlag()) != 0) {
            Attribute st = si.getSignedAttributes() == null ? null : si.getSignedAttributes().get(PKCSObjectIdentifiers.pkcs_9_at_signingTime);
            OffsetDateTime claimed = st != null ? time(Time.getInstance(st.getAttrValues().getObjectAt(0)).getDate()) : v.field.getDate();
            if (claimed != null) {
                time = Date.from(claimed.toInstant());
                source = TimeSource.SIGNATURE_TIME.getFlag();
            }
        }
        content.set("ValidationTime", time(time)).set("ValidationTimeSource", source);
        if (signer != null) path(content, signer, time, signingTrust, revocation(cms, si), v);
        return content;
    }

    /** An RFC 3161 token over imprinted (a document time-stamp's byte range or a signature value). */
    private Obj timeStamp(byte[] token, byte[] imprinted, Verdict v, String part) {
        Obj content = new Obj(3);
        TimeStampToken tst;
        try {
            tst = new TimeStampToken(new CMSSignedData(contentInfo(token)));
        } catch (Exception e) {
            v.check(part, INDETERMINATE, SubIndication.FORMAT_FAILURE, "The time-stamp is no readable RFC 3161 token: " + e.getMessage());
            return content;
        }
        ASN1ObjectIdentifier alg = tst.getTimeStampInfo().getMessageImprintAlgOID();
        Date genTime = tst.getTimeStampInfo().getGenTime();
        content.set("HashAlgorithm", hash(alg)).set("Date", time(genTime));
        try {
            DigestCalculatorProvider digests = new JcaDigestCalculatorProviderBuilder().build();
            var calc = digests.get(tst.getTimeStampInfo().getHashAlgorithm());
            calc.getOutputStream().write(imprinted);
            boolean ok = Arrays.equals(calc.getDigest(), tst.getTimeStampInfo().getMessageImprintDigest());
            v.check(part, ok ? VALID : INVALID, ok ? null : SubIndication.HASH_FAILURE,
                    ok ? "The time-stamp's imprint matches the time-stamped data." : "The time-stamped data has been changed: the imprint does not match.");
        } catch (Exception e) {
            v.check(part, INDETERMINATE, SubIndication.CRYPTO_CONSTRAINTS_FAILURE, "The imprint cannot be computed: " + e.getMessage());
        }
        List<X509Certificate> embedded = certificates(tst.toCMSSignedData(), SIG);
        X509Certificate tsa = signer(tst.getSID(), embedded);
        if (tsa == null) {
            v.check(part, INDETERMINATE, SubIndication.NO_SIGNING_CERTIFICATE_FOUND, "The time-stamp authority's certificate cannot be found.");
            content.set("ValidationTime", time(now)).set("ValidationTimeSource", 0);
            return content;
        }
        try {
            tst.validate(new JcaSimpleSignerInfoVerifierBuilder().build(tsa));
            v.check(part, VALID, null, "The time-stamp's signature is correct.");
        } catch (Exception e) {
            v.check(part, INVALID, SubIndication.SIG_CRYPTO_FAILURE, "The time-stamp's signature cannot be verified: " + e.getMessage());
        }
        // a time-stamp whose authority's certificate has expired since is checked at its own time
        boolean expired = now.after(tsa.getNotAfter()) && (timeSources & TimeSource.EXPIRED_TIME_STAMP.getFlag()) != 0;
        Date time = expired ? genTime : now;
        content.set("ValidationTime", time(time)).set("ValidationTimeSource", expired ? TimeSource.EXPIRED_TIME_STAMP.getFlag() : 0);
        path(content, tsa, time, timeStampTrust, revocation(tst.toCMSSignedData(), null), v);
        return content;
    }

    // ---- certificates, path and revocation

    /** Builds the chain from signer to a trust anchor, checks each certificate at time, sets the content's certificates. */
    private void path(Obj content, X509Certificate signer, Date time, int trust, List<Revocation> embedded, Verdict v) {
        CertificateChain chain = new CertificateChain();
        List<X509Certificate> path = new ArrayList<>();
        boolean trusted = false;
        for (X509Certificate c = signer; c != null && path.size() < 10; c = issuer(c)) {
            path.add(c);
            if ((known.getOrDefault(c, 0) & trust) != 0) {
                trusted = true;
                break;
            }
            if (selfSigned(c)) break;
        }
        X509Certificate last = path.get(path.size() - 1);
        chain.complete = trusted || selfSigned(last);
        for (X509Certificate c : path) {
            chain.add(certificate(c));
        }
        content.set("SigningCertificate", chain.get(0)).set("CertificateChain", chain);
        String signerName = name(signer.getSubjectX500Principal().getName());
        v.check("certificate chain", trusted ? VALID : INDETERMINATE, trusted ? null : SubIndication.NO_CERTIFICATE_CHAIN_FOUND,
                trusted ? "The certificate of " + signerName + " chains to a trusted certificate."
                        : "No chain from the certificate of " + signerName + " to a trusted certificate was found.");
        for (int i = 0; i < path.size(); i++) {
            X509Certificate c = path.get(i);
            String part = "certificate " + name(c.getSubjectX500Principal().getName());
            boolean inside = !time.before(c.getNotBefore()) && !time.after(c.getNotAfter());
            v.check(part, inside ? VALID : INDETERMINATE, inside ? null : SubIndication.OUT_OF_BOUNDS_NO_POE,
                    inside ? "The certificate is valid at the validation time." : "The certificate is not valid at the validation time " + time + ".");
            if (i + 1 < path.size()) {
                revocationCheck(c, path.get(i + 1), time, embedded, i == 0, part, v);
            }
        }
    }

    private void revocationCheck(X509Certificate c, X509Certificate issuer, Date time, List<Revocation> embedded, boolean signer, String part, Verdict v) {
        List<Revocation> candidates = new ArrayList<>();
        if ((revocationSources & SIG) != 0) candidates.addAll(embedded);
        if ((revocationSources & DOC) != 0) candidates.addAll(documentRevocation);
        Date revoked = null;
        int found = 0;
        for (Revocation r : candidates) {
            Date[] status = status(r, c, issuer, time);
            if (status != null) {
                revoked = status[0];
                found = r.source;
                break;
            }
        }
        List<String> ocspUrls = urls(c, true), crlUrls = urls(c, false);
        if (found == 0 && (revocationSources & DOWNLOAD) != 0) {
            for (Revocation r : download(c, issuer, ocspUrls, crlUrls)) {
                Date[] status = status(r, c, issuer, time);
                if (status != null) {
                    revoked = status[0];
                    found = DOWNLOAD;
                    break;
                }
            }
        }
        if (found == 0) {
            boolean none = ocspUrls.isEmpty() && crlUrls.isEmpty();
            v.check(part, none ? VALID : INDETERMINATE, none ? null : SubIndication.TRY_LATER,
                    none ? "The certificate names no source of revocation information; its status is not checked."
                            : "No revocation information for the certificate is available from the allowed sources.");
        } else if (revoked != null) {
            v.check(part, signer ? INVALID : INDETERMINATE, signer ? SubIndication.REVOKED : SubIndication.REVOKED_CA_NO_POE,
                    "The certificate was revoked on " + revoked + ".");
        } else {
            v.check(part, VALID, null, "The certificate is not revoked.");
        }
    }

    /** Null when r says nothing about c; else {revocation date or null when good}. */
    private static Date[] status(Revocation r, X509Certificate c, X509Certificate issuer, Date time) {
        try {
            var verifier = new JcaContentVerifierProviderBuilder().build(issuer.getPublicKey());
            if (r.ocsp != null) {
                DigestCalculatorProvider digests = new JcaDigestCalculatorProviderBuilder().build();
                X509CertificateHolder issuerHolder = new JcaX509CertificateHolder(issuer);
                for (SingleResp s : r.ocsp.getResponses()) {
                    CertificateID id = s.getCertID();
                    if (!id.getSerialNumber().equals(c.getSerialNumber()) || !id.matchesIssuer(issuerHolder, digests)) continue;
                    if (!ocspSignedFor(r.ocsp, issuer) || s.getCertStatus() instanceof UnknownStatus) return null;
                    if (s.getCertStatus() instanceof RevokedStatus) {
                        Date when = ((RevokedStatus) s.getCertStatus()).getRevocationTime();
                        return new Date[] {when.after(time) ? null : when};
                    }
                    return new Date[] {null};
                }
                return null;
            }
            if (!r.crl.getIssuer().equals(X500Name.getInstance(issuer.getSubjectX500Principal().getEncoded())) || !r.crl.isSignatureValid(verifier)) {
                return null;
            }
            X509CRLEntryHolder entry = r.crl.getRevokedCertificate(c.getSerialNumber());
            return new Date[] {entry == null || entry.getRevocationDate().after(time) ? null : entry.getRevocationDate()};
        } catch (Exception e) {
            return null;
        }
    }

    /** Signed by the issuer itself or by a responder certificate the issuer gave OCSP signing. */
    private static boolean ocspSignedFor(BasicOCSPResp resp, X509Certificate issuer) throws Exception {
        var issuerKey = new JcaContentVerifierProviderBuilder().build(issuer.getPublicKey());
        if (resp.isSignatureValid(issuerKey)) return true;
        for (X509CertificateHolder h : resp.getCerts()) {
            ExtendedKeyUsage eku = ExtendedKeyUsage.fromExtensions(h.getExtensions());
            if (eku != null && eku.hasKeyPurposeId(KeyPurposeId.id_kp_OCSPSigning) && h.isSignatureValid(issuerKey)
                    && resp.isSignatureValid(new JcaContentVerifierProviderBuilder().build(h))) {
                return true;
            }
        }
        return false;
    }

    /** Fetches OCSP responses and CRLs named in the certificate through the engine's HTTP client. */
    private static List<Revocation> download(X509Certificate c, X509Certificate issuer, List<String> ocspUrls, List<String> crlUrls) {
        List<Revocation> out = new ArrayList<>();
        for (String url : ocspUrls) {
            try {
                CertificateID id = new CertificateID(new JcaDigestCalculatorProviderBuilder().build().get(CertificateID.HASH_SHA1),
                        new JcaX509CertificateHolder(issuer), c.getSerialNumber());
                OCSPResp resp = new OCSPResp(Http.request(URI.create(url), "application/ocsp-request",
                        new OCSPReqBuilder().addRequest(id).build().getEncoded(), null));
                if (resp.getStatus() == OCSPResp.SUCCESSFUL) out.add(new Revocation(DOWNLOAD, (BasicOCSPResp) resp.getResponseObject(), null));
            } catch (Exception e) {
                // an unreachable or broken responder gives nothing: the next source is tried
            }
        }
        for (String url : crlUrls) {
            try {
                out.add(new Revocation(DOWNLOAD, null, new X509CRLHolder(Http.request(URI.create(url), null, null, null))));
            } catch (Exception e) {
                // as above
            }
        }
        return out;
    }

    /** The OCSP responder (ocsp true) or CRL distribution point URLs a certificate names. */
    private static List<String> urls(X509Certificate c, boolean ocsp) {
        List<String> urls = new ArrayList<>();
        try {
            byte[] ext = c.getExtensionValue((ocsp ? Extension.authorityInfoAccess : Extension.cRLDistributionPoints).getId());
            if (ext == null) return urls;
            ASN1Encodable value = JcaX509ExtensionUtils.parseExtensionValue(ext);
            List<GeneralName> names = new ArrayList<>();
            if (ocsp) {
                for (AccessDescription ad : AuthorityInformationAccess.getInstance(value).getAccessDescriptions()) {
                    if (ad.getAccessMethod().equals(AccessDescription.id_ad_ocsp)) names.add(ad.getAccessLocation());
                }
            } else {
                for (DistributionPoint dp : CRLDistPoint.getInstance(value).getDistributionPoints()) {
                    DistributionPointName n = dp.getDistributionPoint();
                    if (n != null && n.getType() == DistributionPointName.FULL_NAME) names.addAll(Arrays.asList(GeneralNames.getInstance(n.getName()).getNames()));
                }
            }
            for (GeneralName n : names) {
                if (n.getTagNo() == GeneralName.uniformResourceIdentifier) urls.add(ASN1IA5String.getInstance(n.getName()).getString());
            }
        } catch (IOException | RuntimeException e) {
            // an unreadable extension names nothing
        }
        return urls;
    }

    /** The revocation data embedded in a CMS: its CRLs and OCSP responses, and Adobe's revocation archival attribute. */
    private static List<Revocation> revocation(CMSSignedData cms, SignerInformation si) {
        List<Revocation> out = new ArrayList<>();
        for (X509CRLHolder crl : cms.getCRLs().getMatches(null)) {
            out.add(new Revocation(SIG, null, crl));
        }
        for (Object o : cms.getOtherRevocationInfo(CMSObjectIdentifiers.id_ri_ocsp_response).getMatches(null)) {
            addOcsp(out, SIG, o);
        }
        Attribute archival = si == null || si.getSignedAttributes() == null ? null : si.getSignedAttributes().get(REVOCATION_ARCHIVAL);
        if (archival != null) {
            for (ASN1Encodable e : ASN1Sequence.getInstance(archival.getAttrValues().getObjectAt(0))) {
                ASN1TaggedObject t = ASN1TaggedObject.getInstance(e);
                for (ASN1Encodable item : ASN1Sequence.getInstance(t.getExplicitBaseObject())) {
                    if (t.getTagNo() == 0) out.add(new Revocation(SIG, null, new X509CRLHolder(CertificateList.getInstance(item))));
                    if (t.getTagNo() == 1) addOcsp(out, SIG, item);
                }
            }
        }
        return out;
    }

    private static void addOcsp(List<Revocation> out, int source, Object response) {
        try {
            OCSPResp resp = new OCSPResp(OCSPResponse.getInstance(response));
            if (resp.getStatus() == OCSPResp.SUCCESSFUL) out.add(new Revocation(source, (BasicOCSPResp) resp.getResponseObject(), null));
        } catch (Exception e) {
            // not an OCSP response: nothing to use
        }
    }

    /** The document security store's certificates, OCSP responses and CRLs. */
    private void readDss() {
        COSDictionary dss = doc.pd.getDocumentCatalog().getCOSObject().getCOSDictionary(COSName.getPDFName("DSS"));
        if (dss == null) return;
        for (String key : new String[] {"Certs", "OCSPs", "CRLs"}) {
            COSArray array = dss.getCOSArray(COSName.getPDFName(key));
            for (int i = 0; array != null && i < array.size(); i++) {
                COSBase item = array.getObject(i);
                if (!(item instanceof COSStream)) continue;
                try (var in = ((COSStream) item).createInputStream()) {
                    byte[] data = in.readAllBytes();
                    if (key.equals("Certs")) {
                        add((X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(data)), DOC);
                    } else if (key.equals("OCSPs")) {
                        addOcsp(documentRevocation, DOC, OCSPResponse.getInstance(data));
                    } else {
                        documentRevocation.add(new Revocation(DOC, null, new X509CRLHolder(data)));
                    }
                } catch (Exception e) {
                    // an unreadable entry is left out
                }
            }
        }
    }

    private List<X509Certificate> certificates(CMSSignedData cms, int source) {
        List<X509Certificate> out = new ArrayList<>();
        JcaX509CertificateConverter converter = new JcaX509CertificateConverter();
        for (X509CertificateHolder h : cms.getCertificates().getMatches(null)) {
            try {
                X509Certificate c = converter.getCertificate(h);
                add(c, source);
                out.add(c);
            } catch (Exception e) {
                // an unreadable certificate is left out
            }
        }
        return out;
    }

    private X509Certificate signer(SignerId sid, List<X509Certificate> embedded) {
        List<X509Certificate> candidates = new ArrayList<>(embedded);
        candidates.addAll(known.keySet());
        for (X509Certificate c : candidates) {
            try {
                if (sid.match(new JcaX509CertificateHolder(c))) return c;
            } catch (Exception e) {
                // no match
            }
        }
        return null;
    }

    private X509Certificate issuer(X509Certificate c) {
        if (selfSigned(c)) return null;
        for (X509Certificate candidate : known.keySet()) {
            if (!candidate.equals(c) && candidate.getSubjectX500Principal().equals(c.getIssuerX500Principal())) {
                try {
                    c.verify(candidate.getPublicKey());
                    return candidate;
                } catch (Exception e) {
                    // not this one
                }
            }
        }
        return null;
    }

    private static boolean selfSigned(X509Certificate c) {
        if (!c.getSubjectX500Principal().equals(c.getIssuerX500Principal())) return false;
        try {
            c.verify(c.getPublicKey());
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private void add(X509Certificate c, int source) {
        known.merge(c, source, (a, b) -> a | b);
    }

    /** The engine object of signaturevalidation.Certificate. */
    private Obj certificate(X509Certificate c) {
        boolean inside = !now.before(c.getNotBefore()) && !now.after(c.getNotAfter());
        try {
            return new Obj(0).set("SubjectName", cn(c.getSubjectX500Principal().getName())).set("Subject", c.getSubjectX500Principal().getName())
                    .set("IssuerName", cn(c.getIssuerX500Principal().getName())).set("NotBefore", time(c.getNotBefore()))
                    .set("NotAfter", time(c.getNotAfter()))
                    .set("Fingerprint", HexFormat.of().withUpperCase().formatHex(MessageDigest.getInstance("SHA-256").digest(c.getEncoded())))
                    .set("RawData", c.getEncoded()).set("Source", known.getOrDefault(c, 0))
                    .set("Validity", inside ? constraint(VALID, null, "The certificate is within its validity period.")
                            : constraint(INVALID, now.before(c.getNotBefore()) ? SubIndication.NOT_YET_VALID : SubIndication.EXPIRED,
                                    "The certificate is outside its validity period."));
        } catch (Exception e) {
            throw new Fail(21, "The certificate cannot be read: " + e.getMessage());
        }
    }

    private static Obj constraint(int indication, SubIndication sub, String message) {
        return new Obj(0).set("Indication", indication).set("SubIndication", sub == null ? null : sub.getValue()).set("Message", message);
    }

    private static synchronized List<X509Certificate> systemAnchors() {
        if (systemAnchors == null) {
            systemAnchors = new ArrayList<>();
            try {
                TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                tmf.init((KeyStore) null);
                for (TrustManager tm : tmf.getTrustManagers()) {
                    if (tm instanceof X509TrustManager) systemAnchors.addAll(Arrays.asList(((X509TrustManager) tm).getAcceptedIssuers()));
                }
            } catch (Exception e) {
                // no system trust store: no system anchors
            }
        }
        return systemAnchors;
    }

    // ---- small conversions

    /** The CMS ContentInfo at the start of bytes (a signature's contents are padded with zeros). */
    private static ContentInfo contentInfo(byte[] bytes) throws IOException {
        try (ASN1InputStream in = new ASN1InputStream(bytes)) {
            return ContentInfo.getInstance(in.readObject());
        }
    }

    private static int rank(int indication) {
        return indication == VALID ? 0 : indication == INDETERMINATE ? 1 : 2;
    }

    private static Integer hash(ASN1ObjectIdentifier oid) {
        HashAlgorithm h = HASHES.get(oid);
        return h == null ? null : h.getValue();
    }

    private static String cn(String dn) {
        var rdns = new X500Name(dn).getRDNs(BCStyle.CN);
        return rdns.length == 0 ? null : IETFUtils.valueToString(rdns[0].getFirst().getValue());
    }

    private static String name(String dn) {
        String cn = cn(dn);
        return cn != null ? cn : dn;
    }

    private static OffsetDateTime time(Date d) {
        return d == null ? null : d.toInstant().atOffset(ZoneOffset.UTC);
    }
}
