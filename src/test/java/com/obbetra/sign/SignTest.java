package com.obbetra.sign;

import static org.junit.jupiter.api.Assertions.*;

import com.obbetra.CorruptException;
import com.obbetra.PasswordException;
import com.obbetra.TestPki;
import com.obbetra.crypto.providers.builtin.Provider;
import com.obbetra.pdf.Document;
import com.obbetra.sys.MemoryStream;
import java.io.ByteArrayOutputStream;
import java.security.cert.X509Certificate;
import java.util.List;
import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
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
    static TestPki.Identity signer;

    @BeforeAll
    static void setUp() throws Exception {
        engine.Bridge.setLicenseValidForTests(true);
        signer = TestPki.selfSigned("CN=Test Signer");
    }

    @AfterAll
    static void tearDown() {
        engine.Bridge.setLicenseValidForTests(false);
    }

    /** A PDF with the given number of pages, made with PDFBox. */
    static byte[] pdf(int pages) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (PDDocument pd = new PDDocument()) {
            for (int i = 0; i < pages; i++) {
                pd.addPage(new PDPage());
            }
            pd.save(out);
        }
        return out.toByteArray();
    }

    static com.obbetra.crypto.providers.builtin.SignatureConfiguration configuration(Provider provider) throws Exception {
        return provider.createSignatureFromCertificate(new MemoryStream(signer.pkcs12("secret")), "secret");
    }

    /** Verifies every signature of the file against its byte range; answers the signatures. */
    static List<PDSignature> verify(byte[] file) throws Exception {
        try (PDDocument pd = Loader.loadPDF(file)) {
            List<PDSignature> signatures = pd.getSignatureDictionaries();
            for (PDSignature sig : signatures) {
                CMSSignedData cms = cms(sig, file);
                SignerInformation si = cms.getSignerInfos().getSigners().iterator().next();
                X509CertificateHolder cert = (X509CertificateHolder) cms.getCertificates().getMatches(si.getSID()).iterator().next();
                assertTrue(si.verify(new JcaSimpleSignerInfoVerifierBuilder().build(cert)), sig.getName());
            }
            return signatures;
        }
    }

    /** The signature's CMS over its byte range (the contents are zero-padded). */
    static CMSSignedData cms(PDSignature sig, byte[] file) throws Exception {
        try (ASN1InputStream in = new ASN1InputStream(sig.getContents())) {
            return new CMSSignedData(new CMSProcessableByteArray(sig.getSignedContent(file)), ContentInfo.getInstance(in.readObject()));
        }
    }

    @Test
    void signVerifiesAndKeepsEarlierSignature() throws Exception {
        try (Provider provider = new Provider(); Document doc = Document.open(new MemoryStream(pdf(1)))) {
            MemoryStream once = new MemoryStream();
            Document signed = new Signer().sign(doc, configuration(provider), once);
            List<PDSignature> first = verify(once.toByteArray());
            assertEquals(1, first.size());
            assertEquals("ETSI.CAdES.detached", first.get(0).getSubFilter());
            assertEquals("Test Signer", first.get(0).getName());

            MemoryStream twice = new MemoryStream();
            new Signer().sign(signed, configuration(provider), twice);
            byte[] bytes = twice.toByteArray();
            assertEquals(2, verify(bytes).size());
            byte[] earlier = once.toByteArray();
            assertArrayEquals(earlier, java.util.Arrays.copyOf(bytes, earlier.length));
        }
    }

    @Test
    void pkcs12Errors() throws Exception {
        try (Provider provider = new Provider()) {
            assertThrows(PasswordException.class, () -> provider.createSignatureFromCertificate(new MemoryStream(signer.pkcs12("secret")), "wrong"));
            assertThrows(CorruptException.class, () -> provider.createSignatureFromCertificate(new MemoryStream("no archive".getBytes()), "secret"));
        }
    }
}
