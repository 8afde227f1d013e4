package com.obbetra.signaturevalidation;

import static org.junit.jupiter.api.Assertions.*;

import com.obbetra.TestPki;
import com.obbetra.crypto.HashAlgorithm;
import com.obbetra.crypto.providers.builtin.Provider;
import com.obbetra.pdf.Document;
import com.obbetra.sign.Signer;
import com.obbetra.signaturevalidation.profiles.Default;
import com.obbetra.sys.MemoryStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ValidatorTest {
    static TestPki.Identity root, ca, signer;

    @BeforeAll
    static void pki() throws Exception {
        engine.Bridge.setLicenseValidForTests(true);
        root = TestPki.selfSigned("CN=Test Root");
        ca = TestPki.issue("CN=Test CA", root, true);
        signer = TestPki.issue("CN=Test Signer", ca, false);
    }

    @AfterAll
    static void licenceOff() {
        engine.Bridge.setLicenseValidForTests(false);
    }

    /** pdf (a new one-page PDF when null) signed through the SDK's Signer with id's PKCS#12. */
    static byte[] sign(byte[] pdf, TestPki.Identity id) throws Exception {
        if (pdf == null) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (PDDocument pd = new PDDocument()) {
                pd.addPage(new PDPage());
                pd.save(out);
            }
            pdf = out.toByteArray();
        }
        try (Provider provider = new Provider(); Document doc = Document.open(new MemoryStream(pdf))) {
            MemoryStream out = new MemoryStream();
            new Signer().sign(doc, provider.createSignatureFromCertificate(new MemoryStream(id.pkcs12("secret")), "secret"), out).close();
            return out.toByteArray();
        }
    }

    static Default trusting(TestPki.Identity anchor) throws Exception {
        Default profile = new Default();
        CustomTrustList list = new CustomTrustList();
        list.addCertificates(new MemoryStream(anchor.certificatePem()));
        profile.setCustomTrustList(list);
        return profile;
    }

    static ConstraintResult verdict(byte[] pdf, Default profile) throws Exception {
        try (Document doc = Document.open(new MemoryStream(pdf))) {
            ValidationResults results = new Validator().validate(doc, profile, SignatureSelector.LATEST);
            return results.get(0).getSignatureContent().getValidity();
        }
    }

    @Test
    void validatesLatestOrAll() throws Exception {
        byte[] pdf = sign(sign(null, signer), signer);
        try (Document doc = Document.open(new MemoryStream(pdf))) {
            Validator validator = new Validator();
            ValidationResults all = validator.validate(doc, trusting(root), SignatureSelector.ALL);
            assertEquals(2, all.size());
            assertEquals(doc.getSignatureFields().get(0), all.get(0).getSignatureField());
            ValidationResults latest = validator.validate(doc, trusting(root), SignatureSelector.LATEST);
            assertEquals(1, latest.size());
            ValidationResult result = latest.get(0);
            assertEquals(all.get(1).getSignatureField(), result.getSignatureField());
            assertEquals("Test Signer", result.getSignatureField().getName());
            CmsSignatureContent content = (CmsSignatureContent) result.getSignatureContent();
            ConstraintResult validity = content.getValidity();
            assertEquals(Indication.VALID, validity.getIndication(), validity.getMessage());
            assertNull(validity.getSubIndication());
            assertEquals(HashAlgorithm.SHA_256, content.getHashAlgorithm());
            assertNull(content.getTimeStamp());
            assertEquals(EnumSet.noneOf(TimeSource.class), content.getValidationTimeSource());
            assertNotNull(content.getValidationTime());
            Certificate cert = content.getSigningCertificate();
            assertEquals("Test Signer", cert.getSubjectName());
            assertEquals("Test CA", cert.getIssuerName());
            assertEquals("CN=Test Signer", cert.getSubject());
            assertArrayEquals(signer.certificate.getEncoded(), cert.getRawData());
            assertEquals(64, cert.getFingerprint().length());
            assertEquals(signer.certificate.getNotAfter().toInstant(), cert.getNotAfter().toInstant());
            assertEquals(EnumSet.of(DataSource.EMBED_IN_SIGNATURE), cert.getSource());
            assertEquals(Indication.VALID, cert.getValidity().getIndication());
            CertificateChain chain = content.getCertificateChain();
            assertTrue(chain.getIsComplete());
            List<String> names = new ArrayList<>();
            chain.forEach(c -> names.add(c.getSubjectName()));
            assertEquals(List.of("Test Signer", "Test CA", "Test Root"), names);
            assertEquals(EnumSet.of(DataSource.EMBED_IN_SIGNATURE, DataSource.CUSTOM_TRUST_LIST), chain.get(2).getSource());
        }
    }

    @Test
    void changedDocumentIsInvalid() throws Exception {
        byte[] pdf = sign(null, signer);
        String text = new String(pdf, java.nio.charset.StandardCharsets.ISO_8859_1);
        int at = text.indexOf("/MediaBox");
        pdf[at + 1] = 'm';
        ConstraintResult v = verdict(pdf, trusting(root));
        assertEquals(Indication.INVALID, v.getIndication());
        assertEquals(SubIndication.HASH_FAILURE, v.getSubIndication());
    }

    @Test
    void untrustedSignerIsIndeterminate() throws Exception {
        ConstraintResult v = verdict(sign(null, signer), new Default());
        assertEquals(Indication.INDETERMINATE, v.getIndication());
        assertEquals(SubIndication.NO_CERTIFICATE_CHAIN_FOUND, v.getSubIndication());
    }

    @Test
    void trustListFromPemPkcs12OrZip() throws Exception {
        byte[] pdf = sign(null, signer);
        CustomTrustList fromPkcs12 = new CustomTrustList();
        fromPkcs12.addArchive(new MemoryStream(root.pkcs12("secret")), "secret");
        Default profile = new Default();
        profile.setCustomTrustList(fromPkcs12);
        assertEquals(Indication.VALID, verdict(pdf, profile).getIndication());
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (java.util.zip.ZipOutputStream out = new java.util.zip.ZipOutputStream(zip)) {
            out.putNextEntry(new java.util.zip.ZipEntry("root.pem"));
            out.write(root.certificatePem());
        }
        CustomTrustList fromZip = new CustomTrustList();
        fromZip.addArchive(new MemoryStream(zip.toByteArray()));
        profile.setCustomTrustList(fromZip);
        assertEquals(Indication.VALID, verdict(pdf, profile).getIndication());
        CustomTrustList list = new CustomTrustList();
        assertThrows(com.obbetra.PasswordException.class, () -> list.addArchive(new MemoryStream(root.pkcs12("secret")), "wrong"));
        assertThrows(com.obbetra.CorruptException.class, () -> list.addArchive(new MemoryStream("no archive".getBytes())));
        assertThrows(com.obbetra.CorruptException.class, () -> list.addCertificates(new MemoryStream("no certificate".getBytes())));
    }

    @Test
    void trustSourcesCount() throws Exception {
        byte[] pdf = sign(null, signer);
        Default profile = trusting(root);
        profile.getSigningCertTrustConstraints().setTrustSources(EnumSet.of(DataSource.SYSTEM));
        assertEquals(SubIndication.NO_CERTIFICATE_CHAIN_FOUND, verdict(pdf, profile).getSubIndication());
        Default embedded = new Default();
        embedded.getSigningCertTrustConstraints().setTrustSources(EnumSet.of(DataSource.EMBED_IN_SIGNATURE));
        assertEquals(EnumSet.of(DataSource.EMBED_IN_SIGNATURE), embedded.getSigningCertTrustConstraints().getTrustSources());
        assertEquals(Indication.VALID, verdict(pdf, embedded).getIndication());
    }

    @Test
    void listenerSeesConstraints() throws Exception {
        byte[] pdf = sign(null, signer);
        List<Validator.Constraint> seen = new ArrayList<>();
        Validator.ConstraintListener listener = seen::add;
        Validator validator = new Validator();
        validator.addConstraintListener(listener);
        try (Document doc = Document.open(new MemoryStream(pdf))) {
            validator.validate(doc, new Default(), SignatureSelector.LATEST);
            assertTrue(seen.stream().anyMatch(c -> c.getIndication() == Indication.VALID && c.getDataPart().equals("signature")));
            Validator.Constraint chain = seen.stream().filter(c -> c.getSubIndication() == SubIndication.NO_CERTIFICATE_CHAIN_FOUND).findFirst().get();
            assertEquals(Indication.INDETERMINATE, chain.getIndication());
            assertEquals("Test Signer", chain.getSignature().getName());
            assertTrue(chain.getMessage().contains("Test Signer"));
            int count = seen.size();
            validator.removeConstraintListener(listener);
            validator.validate(doc, new Default(), SignatureSelector.LATEST);
            assertEquals(count, seen.size());
        }
    }
}
