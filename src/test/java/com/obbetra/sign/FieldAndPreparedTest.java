/*
 * Covers two Signer paths that split signing into steps. The first adds an empty, named signature
 * field and later signs into it by name. The second prepares a signature whose CMS is built
 * outside the SDK with BouncyCastle and is then embedded. Fixtures and helpers (pdf,
 * configuration, verify, assertRectangle, the signer identity) come from SignTest by static
 * import. setUp delegates to SignTest.setUp so the licence flag is on and the identity exists, and
 * tearDown turns the flag off after all tests.
 */
package com.obbetra.sign;

import static com.obbetra.sign.SignTest.*;
import static org.junit.jupiter.api.Assertions.*;

import com.obbetra.ExistsException;
import com.obbetra.crypto.HashAlgorithm;
import com.obbetra.crypto.providers.builtin.Provider;
import com.obbetra.geometry.units.Length;
import com.obbetra.geometry.units.Size;
import com.obbetra.pdf.Document;
import com.obbetra.pdf.DocumentSignature;
import com.obbetra.pdf.SignatureField;
import com.obbetra.pdf.UnsignedSignatureField;
import com.obbetra.sys.MemoryStream;
import java.security.MessageDigest;
import java.util.List;
import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Empty signature fields, and two-step signatures made outside the SDK. */
class FieldAndPreparedTest {
    @BeforeAll
    static void setUp() throws Exception {
        SignTest.setUp();
    }

    @AfterAll
    static void tearDown() {
        engine.Bridge.setLicenseValidForTests(false);
    }

    @Test
    void fieldAddedThenSigned() throws Exception {
        try (Provider provider = new Provider(); Document doc = Document.open(new MemoryStream(pdf(2)))) {
            // A 120 by 40 box placed at left 50 and bottom 60 on page 2 of a two-page file; the
            // field's bounding box must then read x=50, y=60, w=120, h=40.
            Appearance box = Appearance.createFieldBoundingBox(new Size(120, 40));
            box.setPageNumber(2);
            box.setLeft(new Length(50));
            box.setBottom(new Length(60));
            SignatureFieldOptions options = new SignatureFieldOptions(box);
            options.setFieldName("Approval");
            // addSignatureField writes the result to the new stream and returns a new Document,
            // which is used from here on; doc itself is left as it was.
            Document withField = new Signer().addSignatureField(doc, options, new MemoryStream());
            SignatureField field = withField.getSignatureFields().get(0);
            assertInstanceOf(UnsignedSignatureField.class, field);
            assertEquals("Approval", field.getFieldName());
            assertEquals(2, field.getPageNumber());
            assertRectangle(field.getBoundingBox(), 50, 60, 120, 40);
            // Adding a second field with the same name "Approval" to the document that already has
            // it throws ExistsException.
            assertThrows(ExistsException.class, () -> new Signer().addSignatureField(withField, options, new MemoryStream()));

            var cfg = configuration(provider);
            // Naming the existing empty field makes sign fill that field instead of adding one, so
            // the field count stays 1 and the box keeps its position and size.
            cfg.setFieldName("Approval");
            MemoryStream out = new MemoryStream();
            Document signed = new Signer().sign(withField, cfg, out);
            assertEquals(1, signed.getSignatureFields().size());
            assertInstanceOf(DocumentSignature.class, signed.getSignatureFields().get(0));
            assertRectangle(signed.getSignatureFields().get(0).getBoundingBox(), 50, 60, 120, 40);
            verify(out.toByteArray());
        }
    }

    /** A detached CMS signature over the prepared file's byte range, made with BouncyCastle alone. */
    static byte[] externalCms(byte[] prepared) throws Exception {
        // getSignedContent cuts the bytes named by the last signature dictionary's ByteRange out
        // of the prepared file. These are the bytes the SDK hashes, so a CMS made over them
        // verifies.
        byte[] content;
        try (PDDocument pd = Loader.loadPDF(prepared)) {
            content = pd.getLastSignatureDictionary().getSignedContent(prepared);
        }
        // One signer info, using SHA256withRSA with SignTest's private key and certificate;
        // generate with false makes the CMS detached, so the content itself is not encoded.
        CMSSignedDataGenerator gen = new CMSSignedDataGenerator();
        gen.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(new JcaDigestCalculatorProviderBuilder().build())
                .build(new JcaContentSignerBuilder("SHA256withRSA").build(signer.keys.getPrivate()), signer.certificate));
        gen.addCertificates(new JcaCertStore(List.of(signer.certificate)));
        return gen.generate(new CMSProcessableByteArray(content), false).getEncoded();
    }

    @Test
    void twoStepSignature() throws Exception {
        try (Provider provider = new Provider(); Document doc = Document.open(new MemoryStream(pdf(1)))) {
            MemoryStream preparedOut = new MemoryStream();
            PreparedDocument prepared = new Signer().addPreparedSignature(doc,
                    provider.createPreparedSignature(8192, "adbe.pkcs7.detached", "External Signer"), preparedOut);
            byte[] cms = externalCms(preparedOut.toByteArray());
            try (PDDocument pd = Loader.loadPDF(preparedOut.toByteArray())) {
                byte[] content = pd.getLastSignatureDictionary().getSignedContent(preparedOut.toByteArray());
                // The hash the prepared document reports must equal SHA-256 over the same byte
                // range that PDFBox extracts, so it matches what an external signer signs.
                assertArrayEquals(MessageDigest.getInstance("SHA-256").digest(content), prepared.getHash(HashAlgorithm.SHA_256));
            }
            MemoryStream out = new MemoryStream();
            Document signed = new Signer().signPreparedSignature(prepared, provider.readExternalSignature(cms), out);
            assertTrue(signed.getIsSigned());
            assertEquals("adbe.pkcs7.detached", verify(out.toByteArray()).get(0).getSubFilter());
            // Embedding the CMS leaves the file length unchanged: the signature goes into the
            // space already reserved in the prepared output.
            assertEquals(preparedOut.toByteArray().length, out.toByteArray().length);

            // Bytes that do not parse as a CMS are rejected by readExternalSignature with
            // IllegalArgumentException.
            assertThrows(IllegalArgumentException.class, () -> provider.readExternalSignature("no CMS".getBytes()));
            PreparedDocument small = new Signer().addPreparedSignature(doc, provider.createPreparedSignature(64, "ETSI.CAdES.detached", "X"), new MemoryStream());
            // With only 64 reserved, embedding the real CMS throws IllegalArgumentException
            // instead of writing the file.
            assertThrows(IllegalArgumentException.class, () -> new Signer().signPreparedSignature(small, provider.readExternalSignature(cms), new MemoryStream()));
        }
    }
}
