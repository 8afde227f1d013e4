/*
 * Tests the signature Validator against PDFs signed through the SDK with a three-level test PKI
 * (root, CA, signer) and a local timestamp authority. Trust is controlled per test through a
 * Default profile: its CustomTrustList, trust sources, revocation sources and time sources.
 * verdict validates only the latest signature and returns its overall ConstraintResult. The tests
 * cover all versus latest selection, tampering, untrusted chains, revocation through a local
 * responder, timestamp content, trust lists from PEM, PKCS#12 or ZIP, and constraint listeners.
 * pki creates the identities and the authority once, and stop shuts them down.
 */
package com.obbetra.signaturevalidation;

import static org.junit.jupiter.api.Assertions.*;

import com.obbetra.TestPki;
import com.obbetra.crypto.HashAlgorithm;
import com.obbetra.crypto.providers.builtin.Provider;
import com.obbetra.pdf.Document;
import com.obbetra.pdf.DocumentTimestamp;
import com.obbetra.sign.AddValidationInformation;
import com.obbetra.sign.OutputOptions;
import com.obbetra.sign.Signer;
import com.obbetra.signaturevalidation.profiles.Default;
import com.obbetra.signaturevalidation.profiles.ValidationOptions;
import com.obbetra.sys.MemoryStream;
import java.io.ByteArrayOutputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import servers.RevocationResponder;
import servers.TimestampAuthority;

class ValidatorTest {
    static TestPki.Identity root, ca, signer, tsaIdentity;
    static TimestampAuthority tsa;

    @BeforeAll
    static void pki() throws Exception {
        engine.Bridge.setLicenseValidForTests(true);
        root = TestPki.selfSigned("CN=Test Root");
        ca = TestPki.issue("CN=Test CA", root, true);
        signer = TestPki.issue("CN=Test Signer", ca, false);
        tsaIdentity = TestPki.timestampAuthority("CN=Test TSA");
        tsa = TimestampAuthority.start(tsaIdentity.keys.getPrivate(), List.of(tsaIdentity.certificate));
    }

    @AfterAll
    static void stop() {
        tsa.stop();
        engine.Bridge.setLicenseValidForTests(false);
    }

    /** pdf (a new one-page PDF when null) signed through the SDK's Signer with id's PKCS#12. */
    static byte[] sign(byte[] pdf, TestPki.Identity id) throws Exception {
        // Signs without a signature timestamp.
        return sign(pdf, id, false);
    }

    /** The same, with a signature time-stamp from the test's authority when stamped. */
    static byte[] sign(byte[] pdf, TestPki.Identity id, boolean stamped) throws Exception {
        // With null, a one-page PDF is built, so calls can nest: sign(sign(null, signer), signer)
        // yields a file with two signatures.
        if (pdf == null) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (PDDocument pd = new PDDocument()) {
                pd.addPage(new PDPage());
                pd.save(out);
            }
            pdf = out.toByteArray();
        }
        try (Provider provider = new Provider(); Document doc = Document.open(new MemoryStream(pdf))) {
            // With the authority's URL on the provider, the signature carries a signature
            // timestamp.
            if (stamped) provider.setTimestampUrl(URI.create(tsa.url()));
            MemoryStream out = new MemoryStream();
            // The returned Document is closed at once; only the bytes written to out are kept.
            new Signer().sign(doc, provider.createSignatureFromCertificate(new MemoryStream(id.pkcs12("secret")), "secret"), out).close();
            return out.toByteArray();
        }
    }

    /**
     * Each anchor's PEM certificate is added to a new custom trust list, which is attached to a
     * fresh Default profile.
     */
    static Default trusting(TestPki.Identity... anchors) throws Exception {
        Default profile = new Default();
        CustomTrustList list = new CustomTrustList();
        for (TestPki.Identity anchor : anchors) {
            list.addCertificates(new MemoryStream(anchor.certificatePem()));
        }
        profile.setCustomTrustList(list);
        return profile;
    }

    static ConstraintResult verdict(byte[] pdf, Default profile) throws Exception {
        try (Document doc = Document.open(new MemoryStream(pdf))) {
            ValidationResults results = new Validator().validate(doc, profile, SignatureSelector.LATEST);
            // LATEST yields one result, so index 0 is the newest signature.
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
            // ALL returns results in field order, so the first result belongs to the earlier
            // signature.
            assertEquals(doc.getSignatureFields().get(0), all.get(0).getSignatureField());
            ValidationResults latest = validator.validate(doc, trusting(root), SignatureSelector.LATEST);
            assertEquals(1, latest.size());
            ValidationResult result = latest.get(0);
            // LATEST picks the same field as the last entry of ALL.
            assertEquals(all.get(1).getSignatureField(), result.getSignatureField());
            assertEquals("Test Signer", result.getSignatureField().getName());
            CmsSignatureContent content = (CmsSignatureContent) result.getSignatureContent();
            ConstraintResult validity = content.getValidity();
            assertEquals(Indication.VALID, validity.getIndication(), validity.getMessage());
            assertNull(validity.getSubIndication());
            assertEquals(HashAlgorithm.SHA_256, content.getHashAlgorithm());
            assertNull(content.getTimeStamp());
            // Without a timestamp, no time source applies, yet a validation time is still
            // reported.
            assertEquals(EnumSet.noneOf(TimeSource.class), content.getValidationTimeSource());
            assertNotNull(content.getValidationTime());
            Certificate cert = content.getSigningCertificate();
            assertEquals("Test Signer", cert.getSubjectName());
            assertEquals("Test CA", cert.getIssuerName());
            assertEquals("CN=Test Signer", cert.getSubject());
            assertArrayEquals(signer.certificate.getEncoded(), cert.getRawData());
            assertEquals(64, cert.getFingerprint().length());
            assertEquals(signer.certificate.getNotAfter().toInstant(), cert.getNotAfter().toInstant());
            // The signer certificate was found only in the CMS.
            assertEquals(EnumSet.of(DataSource.EMBED_IN_SIGNATURE), cert.getSource());
            assertEquals(Indication.VALID, cert.getValidity().getIndication());
            CertificateChain chain = content.getCertificateChain();
            assertTrue(chain.getIsComplete());
            List<String> names = new ArrayList<>();
            chain.forEach(c -> names.add(c.getSubjectName()));
            assertEquals(List.of("Test Signer", "Test CA", "Test Root"), names);
            // The root counts as both embedded in the signature and present in the custom trust
            // list.
            assertEquals(EnumSet.of(DataSource.EMBED_IN_SIGNATURE, DataSource.CUSTOM_TRUST_LIST), chain.get(2).getSource());
        }
    }

    @Test
    void changedDocumentIsInvalid() throws Exception {
        byte[] pdf = sign(null, signer);
        String text = new String(pdf, java.nio.charset.StandardCharsets.ISO_8859_1);
        // at points to the slash of the first /MediaBox inside the signed range; changing the next
        // byte from 'M' to 'm' alters signed content, so the hash check fails.
        int at = text.indexOf("/MediaBox");
        pdf[at + 1] = 'm';
        ConstraintResult v = verdict(pdf, trusting(root));
        assertEquals(Indication.INVALID, v.getIndication());
        assertEquals(SubIndication.HASH_FAILURE, v.getSubIndication());
    }

    @Test
    void untrustedSignerIsIndeterminate() throws Exception {
        // A Default profile without a custom list has no anchor for the test root, so no chain is
        // found.
        ConstraintResult v = verdict(sign(null, signer), new Default());
        assertEquals(Indication.INDETERMINATE, v.getIndication());
        assertEquals(SubIndication.NO_CERTIFICATE_CHAIN_FOUND, v.getSubIndication());
    }

    /** The signer of a test PKI (root, intermediate, signer) whose revocation responder is running. */
    static TestPki.Identity pkiSigner(RevocationResponder responder) throws Exception {
        TestPki.Identity s = TestPki.chain(responder.ocspUrl(), responder::crlUrl);
        responder.addAuthority(s.issuer.certificate, s.issuer.keys.getPrivate());
        responder.addAuthority(s.issuer.issuer.certificate, s.issuer.issuer.keys.getPrivate());
        return s;
    }

    @Test
    void revokedSignerIsInvalid() throws Exception {
        RevocationResponder responder = RevocationResponder.start();
        try {
            TestPki.Identity s = pkiSigner(responder);
            byte[] pdf = sign(null, s);
            Default profile = trusting(s.issuer.issuer);
            assertEquals(Indication.VALID, verdict(pdf, profile).getIndication());
            // The first validation downloads revocation data, and the responder logs an /ocsp
            // request.
            assertTrue(responder.requests().contains("/ocsp"));
            responder.revoke(s.certificate);
            // After the revocation, the same file and profile give INVALID with REVOKED, so the
            // status is fetched again on each validation.
            ConstraintResult v = verdict(pdf, profile);
            assertEquals(Indication.INVALID, v.getIndication());
            assertEquals(SubIndication.REVOKED, v.getSubIndication());
        } finally {
            responder.stop();
        }
    }

    @Test
    void revocationAndTimeSourcesCount() throws Exception {
        RevocationResponder responder = RevocationResponder.start();
        try {
            TestPki.Identity s = pkiSigner(responder);
            byte[] pdf = sign(null, s, true);
            Default profile = trusting(s.issuer.issuer, tsaIdentity);
            ValidationOptions options = profile.getValidationOptions();
            // Only revocation data embedded in the signature or the document may be used, and the
            // fresh file has none, so the result is TRY_LATER.
            options.setRevocationInformationSources(EnumSet.of(DataSource.EMBED_IN_SIGNATURE, DataSource.EMBED_IN_DOCUMENT));
            assertEquals(SubIndication.TRY_LATER, verdict(pdf, profile).getSubIndication());
            OutputOptions vri = new OutputOptions();
            vri.setAddValidationInformation(AddValidationInformation.LATEST);
            MemoryStream withDss = new MemoryStream();
            try (Document doc = Document.open(new MemoryStream(pdf))) {
                // process with LATEST adds the DSS, after which data embedded in the document is
                // enough for VALID.
                new Signer().process(doc, withDss, vri).close();
            }
            assertEquals(Indication.VALID, verdict(withDss.toByteArray(), profile).getIndication());

            Thread.sleep(1100); // revoked in a later second than the time-stamp's
            responder.revoke(s.certificate);
            options.setRevocationInformationSources(EnumSet.of(DataSource.DOWNLOAD));
            // Revocation is downloaded and now reports the certificate revoked, but the signature
            // timestamp serves as validation time, which falls before the revocation, so the
            // signature stays VALID.
            assertEquals(Indication.VALID, verdict(pdf, profile).getIndication());
            options.setTimeSource(EnumSet.noneOf(TimeSource.class));
            // With no time source allowed, the validation time falls after the revocation and the
            // result is REVOKED.
            assertEquals(SubIndication.REVOKED, verdict(pdf, profile).getSubIndication());
        } finally {
            responder.stop();
        }
    }

    @Test
    void timeStampContent() throws Exception {
        try (Provider provider = new Provider(); Document doc = Document.open(new MemoryStream(sign(null, signer, true)))) {
            provider.setTimestampUrl(URI.create(tsa.url()));
            try (Document stamped = new Signer().addTimestamp(doc, provider.createTimestamp(), new MemoryStream())) {
                // results holds the signature at index 0 and the document timestamp added
                // afterwards at index 1.
                ValidationResults results = new Validator().validate(stamped, trusting(root, tsaIdentity), SignatureSelector.ALL);
                CmsSignatureContent signature = (CmsSignatureContent) results.get(0).getSignatureContent();
                TimeStampContent embedded = signature.getTimeStamp();
                assertEquals(Indication.VALID, embedded.getValidity().getIndication());
                assertEquals("Test TSA", embedded.getSigningCertificate().getSubjectName());
                assertEquals(EnumSet.of(TimeSource.PROOF_OF_EXISTENCE), signature.getValidationTimeSource());
                // The signature is validated at its embedded timestamp's date, with
                // PROOF_OF_EXISTENCE as the time source.
                assertEquals(embedded.getDate(), signature.getValidationTime());

                assertInstanceOf(DocumentTimestamp.class, results.get(1).getSignatureField());
                TimeStampContent document = (TimeStampContent) results.get(1).getSignatureContent();
                assertEquals(Indication.VALID, document.getValidity().getIndication(), document.getValidity().getMessage());
                assertEquals(HashAlgorithm.SHA_256, document.getHashAlgorithm());
                // The document timestamp was made after the signature, so its date is not before
                // the embedded one.
                assertFalse(document.getDate().isBefore(embedded.getDate()));
            }
        }
    }

    @Test
    void trustListFromPemPkcs12OrZip() throws Exception {
        byte[] pdf = sign(null, signer);
        CustomTrustList fromPkcs12 = new CustomTrustList();
        // The root enters the trust list from its PKCS#12 archive, opened with the password.
        fromPkcs12.addArchive(new MemoryStream(root.pkcs12("secret")), "secret");
        Default profile = new Default();
        profile.setCustomTrustList(fromPkcs12);
        assertEquals(Indication.VALID, verdict(pdf, profile).getIndication());
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        // A ZIP with one PEM entry; addArchive without a password reads the certificates in it.
        try (java.util.zip.ZipOutputStream out = new java.util.zip.ZipOutputStream(zip)) {
            out.putNextEntry(new java.util.zip.ZipEntry("root.pem"));
            out.write(root.certificatePem());
        }
        CustomTrustList fromZip = new CustomTrustList();
        fromZip.addArchive(new MemoryStream(zip.toByteArray()));
        profile.setCustomTrustList(fromZip);
        assertEquals(Indication.VALID, verdict(pdf, profile).getIndication());
        CustomTrustList list = new CustomTrustList();
        // A wrong archive password raises PasswordException; bytes that are neither an archive nor
        // a certificate raise CorruptException.
        assertThrows(com.obbetra.PasswordException.class, () -> list.addArchive(new MemoryStream(root.pkcs12("secret")), "wrong"));
        assertThrows(com.obbetra.CorruptException.class, () -> list.addArchive(new MemoryStream("no archive".getBytes())));
        assertThrows(com.obbetra.CorruptException.class, () -> list.addCertificates(new MemoryStream("no certificate".getBytes())));
    }

    @Test
    void trustSourcesCount() throws Exception {
        byte[] pdf = sign(null, signer);
        Default profile = trusting(root);
        // With SYSTEM as the only trust source, the custom list holding the root is ignored, so no
        // chain is found.
        profile.getSigningCertTrustConstraints().setTrustSources(EnumSet.of(DataSource.SYSTEM));
        assertEquals(SubIndication.NO_CERTIFICATE_CHAIN_FOUND, verdict(pdf, profile).getSubIndication());
        Default embedded = new Default();
        // Trusting certificates embedded in the signature makes the result VALID without any
        // custom list.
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
            // The listener receives each constraint as it is checked: one VALID constraint for the
            // data part "signature", and an INDETERMINATE chain finding because the plain Default
            // profile has no anchor.
            assertTrue(seen.stream().anyMatch(c -> c.getIndication() == Indication.VALID && c.getDataPart().equals("signature")));
            Validator.Constraint chain = seen.stream().filter(c -> c.getSubIndication() == SubIndication.NO_CERTIFICATE_CHAIN_FOUND).findFirst().get();
            assertEquals(Indication.INDETERMINATE, chain.getIndication());
            assertEquals("Test Signer", chain.getSignature().getName());
            assertTrue(chain.getMessage().contains("Test Signer"));
            int count = seen.size();
            validator.removeConstraintListener(listener);
            validator.validate(doc, new Default(), SignatureSelector.LATEST);
            // After removal, a second validation adds nothing, so the count is unchanged.
            assertEquals(count, seen.size());
        }
    }
}
