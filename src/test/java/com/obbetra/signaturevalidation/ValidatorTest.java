package com.obbetra.signaturevalidation;

import static org.junit.jupiter.api.Assertions.*;

import com.obbetra.TestPki;
import com.obbetra.crypto.HashAlgorithm;
import com.obbetra.pdf.Document;
import com.obbetra.signaturevalidation.profiles.Default;
import com.obbetra.sys.MemoryStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.EnumSet;
import java.util.List;
import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.interactive.digitalsignature.PDSignature;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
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

    static byte[] sign(byte[] pdf, TestPki.Identity id, String name) throws Exception {
        if (pdf == null) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (PDDocument pd = new PDDocument()) {
                pd.addPage(new PDPage());
                pd.save(out);
            }
            pdf = out.toByteArray();
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (PDDocument pd = Loader.loadPDF(pdf)) {
            PDSignature sig = new PDSignature();
            sig.setFilter(PDSignature.FILTER_ADOBE_PPKLITE);
            sig.setSubFilter(PDSignature.SUBFILTER_ADBE_PKCS7_DETACHED);
            sig.setName(name);
            sig.setSignDate(Calendar.getInstance());
            pd.addSignature(sig, content -> {
                try {
                    CMSSignedDataGenerator gen = new CMSSignedDataGenerator();
                    gen.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(new JcaDigestCalculatorProviderBuilder().build())
                            .build(new JcaContentSignerBuilder("SHA256withRSA").build(id.keys.getPrivate()), id.certificate));
                    gen.addCertificates(new JcaCertStore(List.of(id.certificate, id.issuer.certificate)));
                    return gen.generate(new CMSProcessableByteArray(content.readAllBytes()), false).getEncoded();
                } catch (Exception e) {
                    throw new java.io.IOException(e);
                }
            });
            pd.saveIncremental(out);
        }
        return out.toByteArray();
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
        byte[] pdf = sign(sign(null, signer, "First"), signer, "Second");
        try (Document doc = Document.open(new MemoryStream(pdf))) {
            Validator validator = new Validator();
            ValidationResults all = validator.validate(doc, trusting(root), SignatureSelector.ALL);
            assertEquals(2, all.size());
            assertEquals("First", all.get(0).getSignatureField().getName());
            ValidationResults latest = validator.validate(doc, trusting(root), SignatureSelector.LATEST);
            assertEquals(1, latest.size());
            ValidationResult result = latest.get(0);
            assertEquals("Second", result.getSignatureField().getName());
            assertNotNull(result.getSignatureField().getFieldName());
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
            assertEquals(EnumSet.of(DataSource.CUSTOM_TRUST_LIST), chain.get(2).getSource());
        }
    }

    @Test
    void changedDocumentIsInvalid() throws Exception {
        byte[] pdf = sign(null, signer, "Signer");
        String text = new String(pdf, java.nio.charset.StandardCharsets.ISO_8859_1);
        int at = text.indexOf("/MediaBox");
        pdf[at + 1] = 'm';
        ConstraintResult v = verdict(pdf, trusting(root));
        assertEquals(Indication.INVALID, v.getIndication());
        assertEquals(SubIndication.HASH_FAILURE, v.getSubIndication());
    }

    @Test
    void untrustedSignerIsIndeterminate() throws Exception {
        ConstraintResult v = verdict(sign(null, signer, "Signer"), new Default());
        assertEquals(Indication.INDETERMINATE, v.getIndication());
        assertEquals(SubIndication.NO_CERTIFICATE_CHAIN_FOUND, v.getSubIndication());
    }

    @Test
    void trustListFromPemPkcs12OrZip() throws Exception {
        byte[] pdf = sign(null, signer, "Signer");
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
        byte[] pdf = sign(null, signer, "Signer");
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
        byte[] pdf = sign(null, signer, "Signer");
        List<Validator.Constraint> seen = new ArrayList<>();
        Validator.ConstraintListener listener = seen::add;
        Validator validator = new Validator();
        validator.addConstraintListener(listener);
        try (Document doc = Document.open(new MemoryStream(pdf))) {
            validator.validate(doc, new Default(), SignatureSelector.LATEST);
            assertTrue(seen.stream().anyMatch(c -> c.getIndication() == Indication.VALID && c.getDataPart().equals("signature")));
            Validator.Constraint chain = seen.stream().filter(c -> c.getSubIndication() == SubIndication.NO_CERTIFICATE_CHAIN_FOUND).findFirst().get();
            assertEquals(Indication.INDETERMINATE, chain.getIndication());
            assertEquals("Signer", chain.getSignature().getName());
            assertTrue(chain.getMessage().contains("Test Signer"));
            int count = seen.size();
            validator.removeConstraintListener(listener);
            validator.validate(doc, new Default(), SignatureSelector.LATEST);
            assertEquals(count, seen.size());
        }
    }
}
