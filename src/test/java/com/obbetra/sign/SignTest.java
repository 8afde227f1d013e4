/*
 * Shared fixtures for the signing test classes, plus tests of plain signing, PKCS#12 errors,
 * certification, visible appearances and warnings. The other classes reuse pdf, configuration,
 * verify, cms and contents by static import. In each case a PDF is built with PDFBox, signed by
 * Signer with the built-in Provider, reloaded, and every CMS is checked with BouncyCastle against
 * its byte range. setUp turns the test licence on and creates the self-signed identity and its
 * PKCS#12 only on its first call, because several classes call it and the static fields are shared
 * across them.
 */
package com.obbetra.sign;

import static org.junit.jupiter.api.Assertions.*;

import com.obbetra.CorruptException;
import com.obbetra.PasswordException;
import com.obbetra.TestPki;
import com.obbetra.crypto.providers.builtin.Provider;
import com.obbetra.geometry.units.Length;
import com.obbetra.geometry.units.Rectangle;
import com.obbetra.pdf.Document;
import com.obbetra.pdf.DocumentSignature;
import com.obbetra.pdf.Encryption;
import com.obbetra.pdf.MdpPermissions;
import com.obbetra.pdf.SignatureField;
import com.obbetra.PermissionException;
import com.obbetra.sys.MemoryStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDMetadata;
import org.apache.pdfbox.pdmodel.interactive.form.PDSignatureField;
import org.apache.pdfbox.pdmodel.interactive.digitalsignature.PDSignature;
import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.cms.ContentInfo;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Signing with a soft certificate (PKCS#12) through the built-in provider. */
class SignTest {
    /**
     * Self-signed identity used for every signature made through configuration; stays null until
     * the first setUp.
     */
    static TestPki.Identity signer;
    /**
     * PKCS#12 of signer under the password "secret", which configuration and the error tests read.
     */
    static byte[] p12;

    @BeforeAll
    static void setUp() throws Exception {
        engine.Bridge.setLicenseValidForTests(true);
        // The null check keeps one identity for the whole JVM run, so classes that call setUp
        // again sign with the same certificate.
        if (signer == null) {
            signer = TestPki.selfSigned("CN=Test Signer");
            p12 = signer.pkcs12("secret");
        }
    }

    @AfterAll
    static void tearDown() {
        engine.Bridge.setLicenseValidForTests(false);
    }

    /** A PDF with the given number of pages, made with PDFBox. */
    static byte[] pdf(int pages) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (PDDocument pd = new PDDocument()) {
            // A count of zero or less adds no pages.
            for (int i = 0; i < pages; i++) {
                pd.addPage(new PDPage());
            }
            pd.save(out);
        }
        return out.toByteArray();
    }

    static com.obbetra.crypto.providers.builtin.SignatureConfiguration configuration(Provider provider) throws Exception {
        // Each call reads the same archive again and returns a new configuration, so tests can
        // change field name or appearance without affecting other signings.
        return provider.createSignatureFromCertificate(new MemoryStream(p12), "secret");
    }

    /** Verifies every signature (not document timestamps) of the file against its byte range; answers all. */
    static List<PDSignature> verify(byte[] file) throws Exception {
        try (PDDocument pd = Loader.loadPDF(file)) {
            List<PDSignature> signatures = pd.getSignatureDictionaries();
            for (PDSignature sig : signatures) {
                // ETSI.RFC3161 marks a document timestamp, which carries a timestamp token rather
                // than a signature to verify here.
                if ("ETSI.RFC3161".equals(sig.getSubFilter())) continue;
                CMSSignedData cms = cms(sig, file);
                // Only the first signer info is checked; its certificate is looked up by signer ID
                // among the certificates embedded in the CMS.
                SignerInformation si = cms.getSignerInfos().getSigners().iterator().next();
                X509CertificateHolder cert = (X509CertificateHolder) cms.getCertificates().getMatches(si.getSID()).iterator().next();
                // The assertion fails with the signature's name as message if the CMS does not
                // verify over the byte range.
                assertTrue(si.verify(new JcaSimpleSignerInfoVerifierBuilder().build(cert)), sig.getName());
            }
            // Returns every signature dictionary, timestamps included, so callers can count them.
            return signatures;
        }
    }

    /** The signature's CMS over its byte range (the contents are zero-padded). */
    static CMSSignedData cms(PDSignature sig, byte[] file) throws Exception {
        // Pairs the byte-range content with the parsed ContentInfo to rebuild the detached CMS in
        // a checkable form.
        return new CMSSignedData(new CMSProcessableByteArray(sig.getSignedContent(file)), contents(sig));
    }

    static ContentInfo contents(PDSignature sig) throws Exception {
        // readObject reads one ASN.1 object from the start of the contents, so the padding after
        // it is not parsed.
        try (ASN1InputStream in = new ASN1InputStream(sig.getContents())) {
            return ContentInfo.getInstance(in.readObject());
        }
    }

    @Test
    void signVerifiesAndKeepsEarlierSignature() throws Exception {
        try (Provider provider = new Provider(); Document doc = Document.open(new MemoryStream(pdf(1)))) {
            MemoryStream once = new MemoryStream();
            Document signed = new Signer().sign(doc, configuration(provider), once);
            assertTrue(signed.getIsSigned());
            assertInstanceOf(DocumentSignature.class, signed.getSignatureFields().get(0));
            List<PDSignature> first = verify(once.toByteArray());
            assertEquals(1, first.size());
            // With no subfilter set, the signature gets ETSI.CAdES.detached, and its name is the
            // certificate's CN without the "CN=" prefix.
            assertEquals("ETSI.CAdES.detached", first.get(0).getSubFilter());
            assertEquals("Test Signer", first.get(0).getName());

            MemoryStream twice = new MemoryStream();
            // Signing an already signed document; the check below shows the new signature is
            // appended after the old bytes.
            new Signer().sign(signed, configuration(provider), twice);
            byte[] bytes = twice.toByteArray();
            assertEquals(2, verify(bytes).size());
            byte[] earlier = once.toByteArray();
            // The first output must be a byte-for-byte prefix of the second, so the earlier
            // signature's byte range is untouched.
            assertArrayEquals(earlier, java.util.Arrays.copyOf(bytes, earlier.length));
        }
    }

    @Test
    void pkcs12Errors() throws Exception {
        try (Provider provider = new Provider()) {
            // A wrong password gives PasswordException, while bytes that are not a PKCS#12 give
            // CorruptException.
            assertThrows(PasswordException.class, () -> provider.createSignatureFromCertificate(new MemoryStream(p12), "wrong"));
            assertThrows(CorruptException.class, () -> provider.createSignatureFromCertificate(new MemoryStream("no archive".getBytes()), "secret"));
        }
    }

    @Test
    void certifyCarriesDocMdpLevel() throws Exception {
        try (Provider provider = new Provider(); Document doc = Document.open(new MemoryStream(pdf(1)))) {
            MemoryStream out = new MemoryStream();
            // NO_CHANGES must show up as P=1 in the DocMDP transform parameters.
            Document certified = new Signer().certify(doc, configuration(provider), out, new MdpPermissionOptions(MdpPermissions.NO_CHANGES));
            verify(out.toByteArray());
            try (PDDocument pd = Loader.loadPDF(out.toByteArray())) {
                // Follows Perms then DocMDP to the certifying signature dictionary, then takes the
                // first entry of its Reference array.
                COSDictionary sig = pd.getDocumentCatalog().getCOSObject().getCOSDictionary(COSName.PERMS).getCOSDictionary(COSName.DOCMDP);
                COSDictionary ref = (COSDictionary) sig.getCOSArray(COSName.getPDFName("Reference")).getObject(0);
                assertEquals(1, ref.getCOSDictionary(COSName.getPDFName("TransformParams")).getInt(COSName.P));
            }
            // A document certified with NO_CHANGES refuses a further signature with
            // PermissionException.
            assertThrows(PermissionException.class, () -> new Signer().sign(certified, configuration(provider), new MemoryStream()));
        }
    }

    @Test
    void visibleAppearanceFromJsonAndXml() throws Exception {
        // The JSON places a 200 by 50 box on page 2; [custom:city] is a placeholder filled from
        // the appearance's custom text variables.
        String json = "{\"page\": 2, \"left\": 100, \"bottom\": 500, \"width\": 200, \"height\": 50, \"text\": [\"Signed in [custom:city]\"]}";
        String xml = "<appearance page='1' left='20' bottom='30' width='150' height='40'><text>At [custom:city]</text></appearance>";
        try (Provider provider = new Provider(); Document doc = Document.open(new MemoryStream(pdf(2)))) {
            Appearance fromJson = Appearance.createFromJson(new MemoryStream(json.getBytes(StandardCharsets.UTF_8)));
            // Setting top to 600 while bottom stays 500 makes the height 100, so the first box is
            // expected as 100, 500, 200, 100 rather than the JSON's height of 50.
            fromJson.setTop(new Length(600));
            fromJson.getCustomTextVariables().put("city", "Zurich");
            Appearance fromXml = Appearance.createFromXml(new MemoryStream(xml.getBytes(StandardCharsets.UTF_8)));
            // The XML names page 1, but the page is overridden to 2, so both fields end up on the
            // second page.
            fromXml.setPageNumber(2);
            fromXml.getCustomTextVariables().put("city", "Bern");
            Document signed = doc;
            MemoryStream out = null;
            // Each pass signs the previous result, so out ends as the final file holding both
            // signatures in signing order.
            for (Appearance appearance : List.of(fromJson, fromXml)) {
                var cfg = configuration(provider);
                cfg.setAppearance(appearance);
                out = new MemoryStream();
                signed = new Signer().sign(signed, cfg, out);
            }
            SignatureField first = signed.getSignatureFields().get(0);
            SignatureField second = signed.getSignatureFields().get(1);
            assertEquals(2, first.getPageNumber());
            assertEquals(2, second.getPageNumber());
            assertRectangle(first.getBoundingBox(), 100, 500, 200, 100);
            assertRectangle(second.getBoundingBox(), 20, 30, 150, 40);
            verify(out.toByteArray());
            List<String> texts = new ArrayList<>();
            try (PDDocument pd = Loader.loadPDF(out.toByteArray())) {
                for (var field : pd.getDocumentCatalog().getAcroForm().getFieldTree()) {
                    // Takes the normal appearance stream of each field's first widget; ISO-8859-1
                    // maps each byte to one character, so the text operators can be matched as
                    // strings.
                    var ap = ((PDSignatureField) field).getWidgets().get(0).getNormalAppearanceStream();
                    texts.add(new String(ap.getContentStream().toByteArray(), StandardCharsets.ISO_8859_1));
                }
            }
            // The placeholders must be replaced by the variable values inside the shown text
            // strings.
            assertTrue(texts.get(0).contains("(Signed in Zurich)"), texts.get(0));
            assertTrue(texts.get(1).contains("(At Bern)"), texts.get(1));
        }
        // Truncated JSON and an XML root other than appearance both raise CorruptException.
        assertThrows(CorruptException.class, () -> Appearance.createFromJson(new MemoryStream("{\"page\": ".getBytes())));
        assertThrows(CorruptException.class, () -> Appearance.createFromXml(new MemoryStream("<other/>".getBytes())));
    }

    static void assertRectangle(Rectangle r, double x, double y, double w, double h) {
        // Compares x, y, width and height with a tolerance of 0.01.
        assertArrayEquals(new double[] {x, y, w, h}, new double[] {r.getXValue(), r.getYValue(), r.getWidthValue(), r.getHeightValue()}, 0.01);
    }

    /** A PDF/A-2b claim in the XMP metadata of a one-page PDF. */
    static byte[] pdfA() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (PDDocument pd = Loader.loadPDF(pdf(1))) {
            // XMP packet whose pdfaid entries claim part 2, conformance B.
            String xmp = "<?xpacket begin='' id='W5M0MpCehiHzreSzNTczkc9d'?><x:xmpmeta xmlns:x='adobe:ns:meta/'><rdf:RDF xmlns:rdf='http://www.w3.org/1999/02/22-rdf-syntax-ns#'>"
                    + "<rdf:Description rdf:about='' xmlns:pdfaid='http://www.aiim.org/pdfa/ns/id/' pdfaid:part='2' pdfaid:conformance='B'/></rdf:RDF></x:xmpmeta><?xpacket end='w'?>";
            PDMetadata metadata = new PDMetadata(pd);
            metadata.importXMPMetadata(xmp.getBytes(StandardCharsets.UTF_8));
            // Replaces the catalog's metadata so the saved file carries the PDF/A claim that the
            // warnings test relies on.
            pd.getDocumentCatalog().setMetadata(metadata);
            pd.save(out);
        }
        return out.toByteArray();
    }

    @Test
    void warnings() throws Exception {
        List<WarningCategory> seen = new ArrayList<>();
        Signer signer = new Signer();
        // The listener is kept in a variable so the same instance can be removed later.
        Signer.WarningListener listener = w -> seen.add(w.getCategory());
        signer.addWarningListener(listener);
        OutputOptions encrypt = new OutputOptions();
        // Encryption with a user and an owner password and an empty permission set.
        encrypt.setEncryption(new Encryption("user", "owner", java.util.EnumSet.noneOf(com.obbetra.pdf.Permission.class)));
        try (Provider provider = new Provider(); Document doc = Document.open(new MemoryStream(pdfA()))) {
            assertNotNull(doc.getConformance().getPdfA());
            MemoryStream out = new MemoryStream();
            Document signed = signer.sign(doc, configuration(provider), out, encrypt);
            // Signing the PDF/A file with encryption drops the PDF/A claim and records exactly one
            // PDF_A_REMOVED warning.
            assertEquals(List.of(WarningCategory.PDF_A_REMOVED), seen);
            assertNull(signed.getConformance().getPdfA());
            assertNotNull(signed.getPermissions());
            // Loading with the user password must succeed and show the one signature.
            try (PDDocument pd = Loader.loadPDF(out.toByteArray(), "user")) {
                assertEquals(1, pd.getSignatureDictionaries().size());
            }
            // Signing the already signed, encrypted result with encryption options again appends
            // SIGNED_DOC_ENCRYPTION_UNCHANGED.
            signer.sign(signed, configuration(provider), new MemoryStream(), encrypt);
            assertEquals(List.of(WarningCategory.PDF_A_REMOVED, WarningCategory.SIGNED_DOC_ENCRYPTION_UNCHANGED), seen);
            signer.removeWarningListener(listener);
            signer.sign(signed, configuration(provider), new MemoryStream(), encrypt);
            // After the listener is removed, a further signing records nothing, so the list stays
            // at two.
            assertEquals(2, seen.size());
        }
    }
}
