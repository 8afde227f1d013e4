package engine.sign;

import engine.Fail;
import engine.pdf.Document;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.pdfbox.cos.COSArray;
import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.cos.COSStream;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.interactive.digitalsignature.PDSignature;
import org.apache.pdfbox.pdmodel.interactive.form.PDAcroForm;
import org.apache.pdfbox.pdmodel.interactive.form.PDField;
import org.apache.pdfbox.pdmodel.interactive.form.PDSignatureField;
import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.cms.ContentInfo;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.util.encoders.Hex;

/**
 * Engine stand-in for adding validation information: the document security store (DSS) of a signed
 * PDF gets the certificates of its signatures' chains and their revocation information (OCSP
 * responses, else CRLs, fetched by Revocation), with a VRI entry per signature keyed by the
 * uppercase hex SHA-1 of the signature's /Contents; written with PDFBox as an incremental update.
 */
final class Dss {
    private static final COSName DSS = COSName.getPDFName("DSS");
    private static final COSName VRI = COSName.getPDFName("VRI");

    private Dss() {
    }

    /** doc's bytes with validation information for its newest signature (or all signatures) added. */
    static byte[] add(Signer signer, Document doc, boolean all) throws Exception {
        try (PDDocument pd = Document.parse(doc.bytes, doc.password)) {
            List<PDSignatureField> fields = new ArrayList<>();
            PDAcroForm form = pd.getDocumentCatalog().getAcroForm(null);
            for (PDField f : form == null ? List.<PDField>of() : form.getFieldTree()) {
                if (f instanceof PDSignatureField && ((PDSignatureField) f).getSignature() != null) fields.add((PDSignatureField) f);
            }
            if (fields.isEmpty()) return doc.bytes;
            if (!all) {
                fields.sort((a, b) -> Integer.compare(a.getSignature().getByteRange()[1], b.getSignature().getByteRange()[1]));
                fields = fields.subList(fields.size() - 1, fields.size());
            }
            COSDictionary catalog = pd.getDocumentCatalog().getCOSObject();
            COSDictionary old = catalog.getCOSDictionary(DSS);
            COSDictionary dss = new COSDictionary();
            COSDictionary vri = new COSDictionary();
            if (old != null && old.getCOSDictionary(VRI) != null) vri.addAll(old.getCOSDictionary(VRI));
            Map<String, COSStream> made = new HashMap<>();
            Map<String, COSArray> stores = new HashMap<>();
            for (String name : new String[] {"Certs", "OCSPs", "CRLs"}) {
                COSArray store = new COSArray();
                COSArray before = old == null ? null : old.getCOSArray(COSName.getPDFName(name));
                for (int i = 0; before != null && i < before.size(); i++) {
                    store.add(before.get(i));
                }
                stores.put(name, store);
            }
            for (PDSignatureField field : fields) {
                PDSignature sig = field.getSignature();
                COSDictionary entry = new COSDictionary();
                COSArray certs = new COSArray(), ocsps = new COSArray(), crls = new COSArray();
                List<X509Certificate> chain = chain(sig.getContents());
                for (int i = 0; i < chain.size(); i++) {
                    certs.add(stream(pd, made, stores.get("Certs"), chain.get(i).getEncoded()));
                    if (i + 1 == chain.size()) continue;
                    Fail failure = null;
                    byte[] ocsp = null, crl = null;
                    try {
                        ocsp = Revocation.ocsp(chain.get(i), chain.get(i + 1));
                    } catch (Fail f) {
                        failure = f;
                    }
                    if (ocsp == null) {
                        try {
                            crl = Revocation.crl(chain.get(i), chain.get(i + 1));
                        } catch (Fail f) {
                            failure = f;
                        }
                    }
                    if (ocsp != null) ocsps.add(stream(pd, made, stores.get("OCSPs"), ocsp));
                    if (crl != null) crls.add(stream(pd, made, stores.get("CRLs"), crl));
                    if (ocsp == null && crl == null && failure != null) {
                        signer.warn("No revocation information for " + chain.get(i).getSubjectX500Principal().getName() + ": "
                                + failure.getMessage(), 3, field.getFullyQualifiedName());
                    }
                }
                entry.setItem(COSName.getPDFName("Cert"), certs);
                if (ocsps.size() > 0) entry.setItem(COSName.getPDFName("OCSP"), ocsps);
                if (crls.size() > 0) entry.setItem(COSName.getPDFName("CRL"), crls);
                entry.setDate(COSName.getPDFName("TU"), Calendar.getInstance());
                vri.setItem(COSName.getPDFName(Hex.toHexString(MessageDigest.getInstance("SHA-1").digest(sig.getContents())).toUpperCase(Locale.ROOT)), entry);
            }
            for (Map.Entry<String, COSArray> store : stores.entrySet()) {
                if (store.getValue().size() > 0) dss.setItem(COSName.getPDFName(store.getKey()), store.getValue());
            }
            dss.setItem(VRI, vri);
            catalog.setItem(DSS, dss);
            catalog.setNeedToBeUpdated(true);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            pd.saveIncremental(out);
            return out.toByteArray();
        }
    }

    /** The signing certificate's chain from the certificates in the signature's CMS (and its timestamp tokens). */
    private static List<X509Certificate> chain(byte[] contents) throws Exception {
        CMSSignedData cms;
        try (ASN1InputStream in = new ASN1InputStream(contents)) {
            cms = new CMSSignedData(ContentInfo.getInstance(in.readObject()));
        }
        JcaX509CertificateConverter converter = new JcaX509CertificateConverter();
        List<X509Certificate> known = new ArrayList<>();
        for (X509CertificateHolder h : cms.getCertificates().getMatches(null)) {
            known.add(converter.getCertificate(h));
        }
        SignerInformation si = cms.getSignerInfos().getSigners().iterator().next();
        for (Object h : cms.getCertificates().getMatches(si.getSID())) {
            return Revocation.chain(converter.getCertificate((X509CertificateHolder) h), known);
        }
        throw new Fail(16, "The signature holds no signing certificate.");
    }

    /** A stream of bytes (shared when the same bytes were added before), listed in store when new. */
    private static COSStream stream(PDDocument pd, Map<String, COSStream> made, COSArray store, byte[] bytes) throws IOException {
        String key = Hex.toHexString(bytes);
        COSStream s = made.get(key);
        if (s == null) {
            s = pd.getDocument().createCOSStream();
            try (OutputStream out = s.createOutputStream(COSName.FLATE_DECODE)) {
                out.write(bytes);
            }
            made.put(key, s);
            store.add(s);
        }
        return s;
    }
}
