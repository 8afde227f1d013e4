/*
 * Tests Signer.process, which rewrites an existing document according to OutputOptions. One test
 * strips signatures at each SignatureRemoval level. The others add a document security store (DSS)
 * of certificates, OCSP responses and CRLs fetched from a local RevocationResponder. TestPki.chain
 * points the PKI's OCSP and CRL locations at the responder, and the issuing authorities are
 * registered with it before signing. Results are read back with PDFBox through the dss and count
 * helpers.
 */
package com.obbetra.sign;

import static com.obbetra.sign.SignTest.*;
import static org.junit.jupiter.api.Assertions.*;

import com.obbetra.TestPki;
import com.obbetra.crypto.providers.builtin.Provider;
import com.obbetra.geometry.units.Size;
import com.obbetra.pdf.Document;
import com.obbetra.pdf.DocumentSignature;
import com.obbetra.pdf.SignatureField;
import com.obbetra.pdf.UnsignedSignatureField;
import com.obbetra.sys.MemoryStream;
import java.util.ArrayList;
import java.util.List;
import org.apache.pdfbox.Loader;
import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.cos.COSStream;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.bouncycastle.cert.ocsp.OCSPResp;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import servers.RevocationResponder;

/** Removing signatures, and adding validation information from the local revocation responder. */
class ProcessTest {
    @BeforeAll
    static void setUp() throws Exception {
        SignTest.setUp();
    }

    @AfterAll
    static void tearDown() {
        engine.Bridge.setLicenseValidForTests(false);
    }

    @Test
    void removeSignaturesAtEachLevel() throws Exception {
        try (Provider provider = new Provider(); Document doc = Document.open(new MemoryStream(pdf(1)))) {
            // The first step signs the document; an empty field is then added to the signed
            // result, giving one signed and one unsigned field to process.
            Document signed = new Signer().sign(doc, configuration(provider), new MemoryStream());
            SignatureFieldOptions empty = new SignatureFieldOptions(Appearance.createFieldBoundingBox(new Size(100, 30)));
            Document both = new Signer().addSignatureField(signed, empty, new MemoryStream());
            List<String> kinds = new ArrayList<>();
            // Iterates every SignatureRemoval value in declaration order; the expected list at the
            // end pins that order as NONE, SIGNED, ALL.
            for (SignatureRemoval removal : SignatureRemoval.values()) {
                OutputOptions options = new OutputOptions();
                options.setRemoveSignatures(removal);
                // Each pass processes the same two-field document, not the previous pass's output,
                // so the levels do not stack.
                Document processed = new Signer().process(both, new MemoryStream(), options);
                StringBuilder fields = new StringBuilder(removal + ":");
                for (SignatureField f : processed.getSignatureFields()) {
                    // Each field is labelled by its runtime type, so one string per level records
                    // both the order and the kind of the remaining fields.
                    fields.append(f instanceof DocumentSignature ? " signed" : f instanceof UnsignedSignatureField ? " unsigned" : " other");
                }
                kinds.add(fields.toString());
                assertEquals(removal == SignatureRemoval.NONE, processed.getIsSigned());
            }
            // NONE keeps both fields; SIGNED turns the signature into an unsigned field and keeps
            // the empty one; ALL removes every field.
            assertEquals(List.of("NONE: signed unsigned", "SIGNED: unsigned unsigned", "ALL:"), kinds);
        }
    }

    /** The document's DSS, and the number of entries in each of its arrays. */
    static COSDictionary dss(PDDocument pd) {
        // Reads the DSS dictionary straight from the catalog's COS object.
        return pd.getDocumentCatalog().getCOSObject().getCOSDictionary(COSName.getPDFName("DSS"));
    }

    static int count(COSDictionary dss, String name) {
        // A missing array counts as 0, so absence and presence can be asserted the same way.
        return dss.getCOSArray(COSName.getPDFName(name)) == null ? 0 : dss.getCOSArray(COSName.getPDFName(name)).size();
    }

    @Test
    void validationInformationAdded() throws Exception {
        RevocationResponder responder = RevocationResponder.start();
        try (Provider provider = new Provider(); Document doc = Document.open(new MemoryStream(pdf(1)))) {
            // chain takes the responder's OCSP URL and a function giving CRL URLs, and returns the
            // leaf identity; issuer and issuer.issuer reach the intermediate and the root.
            TestPki.Identity pkiSigner = TestPki.chain(responder.ocspUrl(), responder::crlUrl);
            // Registers the intermediate and the root with their private keys with the responder.
            responder.addAuthority(pkiSigner.issuer.certificate, pkiSigner.issuer.keys.getPrivate());
            responder.addAuthority(pkiSigner.issuer.issuer.certificate, pkiSigner.issuer.issuer.keys.getPrivate());
            Document first = new Signer().sign(doc, provider.createSignatureFromCertificate(new MemoryStream(pkiSigner.pkcs12("pw")), "pw"), new MemoryStream());
            // The second signature uses SignTest's self-signed certificate, so the file holds two
            // signatures from different PKIs.
            Document second = new Signer().sign(first, configuration(provider), new MemoryStream());
            OutputOptions options = new OutputOptions();
            // ALL asks for validation information for every signature in the file, not only the
            // latest.
            options.setAddValidationInformation(AddValidationInformation.ALL);
            MemoryStream out = new MemoryStream();
            new Signer().process(second, out, options);
            byte[] bytes = out.toByteArray();
            // Both signatures must still verify after process appends the DSS.
            assertEquals(2, verify(bytes).size());
            try (PDDocument pd = Loader.loadPDF(bytes)) {
                COSDictionary dss = dss(pd);
                // Expected DSS contents: four certificates, one OCSP response, one CRL, and one
                // VRI entry for each of the two signatures.
                assertEquals(4, count(dss, "Certs"));
                assertEquals(1, count(dss, "OCSPs"));
                assertEquals(1, count(dss, "CRLs"));
                assertEquals(2, dss.getCOSDictionary(COSName.getPDFName("VRI")).size());
                // The first OCSPs entry is a stream whose decoded bytes form the OCSP response;
                // BouncyCastle parses it and its status must be successful.
                OCSPResp ocsp = new OCSPResp(((COSStream) dss.getCOSArray(COSName.getPDFName("OCSPs")).getObject(0)).createInputStream().readAllBytes());
                assertEquals(OCSPResp.SUCCESSFUL, ocsp.getStatus());
            }
            // Confirms that the responder received a request on its /ocsp path.
            assertTrue(responder.requests().contains("/ocsp"));
        } finally {
            responder.stop();
        }
    }

    @Test
    void unreachableResponderWarns() throws Exception {
        RevocationResponder stopped = RevocationResponder.start();
        // Starting and at once stopping the responder gives URLs that nothing answers.
        stopped.stop();
        TestPki.Identity pkiSigner = TestPki.chain(stopped.ocspUrl(), stopped::crlUrl);
        List<String> warnings = new ArrayList<>();
        Signer signer = new Signer();
        // Each warning is recorded as "CATEGORY context"; the context is the field name, which is
        // why the signature is named "Signed".
        signer.addWarningListener(w -> warnings.add(w.getCategory() + " " + w.getContext()));
        try (Provider provider = new Provider(); Document doc = Document.open(new MemoryStream(pdf(1)))) {
            var cfg = provider.createSignatureFromCertificate(new MemoryStream(pkiSigner.pkcs12("pw")), "pw");
            cfg.setFieldName("Signed");
            Document signed = signer.sign(doc, cfg, new MemoryStream());
            OutputOptions options = new OutputOptions();
            // LATEST asks for validation information for the newest signature only.
            options.setAddValidationInformation(AddValidationInformation.LATEST);
            MemoryStream out = new MemoryStream();
            signer.process(signed, out, options);
            // The failed lookups for the single signature yield exactly two
            // ADD_VALIDATION_INFORMATION_FAILED warnings, and process still returns normally.
            assertEquals(List.of("ADD_VALIDATION_INFORMATION_FAILED Signed", "ADD_VALIDATION_INFORMATION_FAILED Signed"), warnings);
            try (PDDocument pd = Loader.loadPDF(out.toByteArray())) {
                // Despite the failures, three certificates are written to the DSS, with no OCSP
                // responses or CRLs.
                assertEquals(3, count(dss(pd), "Certs"));
                assertEquals(0, count(dss(pd), "OCSPs") + count(dss(pd), "CRLs"));
            }
        }
    }
}
