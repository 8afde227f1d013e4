/*
 * Tests getSignatureFields and getIsSigned on a two-page file that first gets an empty signature
 * field on page 2, then a CMS signature and then a document timestamp, each added in an
 * incremental update. sign loads the bytes, registers a signature whose callback passes the signed
 * byte range to a Cms lambda, and saves incrementally, so each call builds on the previous output.
 * The lambdas use Bouncy Castle: one makes a detached PKCS#7 signature with the signer's
 * certificate, the other an RFC 3161 timestamp token from a second certificate for the same key
 * pair. The licence is turned on inside the test and reset after each test.
 */
package com.obbetra.pdf;

import static org.junit.jupiter.api.Assertions.*;

import com.obbetra.TestPki;
import com.obbetra.geometry.units.Rectangle;
import com.obbetra.sys.MemoryStream;
import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.MessageDigest;
import java.security.cert.X509Certificate;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;
import org.apache.pdfbox.Loader;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationWidget;
import org.apache.pdfbox.pdmodel.interactive.digitalsignature.PDSignature;
import org.apache.pdfbox.pdmodel.interactive.digitalsignature.SignatureInterface;
import org.apache.pdfbox.pdmodel.interactive.form.PDAcroForm;
import org.apache.pdfbox.pdmodel.interactive.form.PDSignatureField;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.ExtendedKeyUsage;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.KeyPurposeId;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoGeneratorBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.bouncycastle.tsp.TSPAlgorithms;
import org.bouncycastle.tsp.TimeStampRequestGenerator;
import org.bouncycastle.tsp.TimeStampTokenGenerator;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class SignatureFieldsTest {
    /**
     * The signing time has a +02:00 offset and the stamp time is in UTC; the assertions compare
     * OffsetDateTime values, so each offset must come back unchanged.
     */
    static final OffsetDateTime SIGNED = OffsetDateTime.of(2024, 5, 6, 7, 8, 9, 0, ZoneOffset.ofHours(2));
    static final OffsetDateTime STAMPED = OffsetDateTime.of(2024, 5, 6, 8, 0, 0, 0, ZoneOffset.UTC);

    @AfterEach
    void noLicence() {
        engine.Bridge.setLicenseValidForTests(false);
    }

    @Test
    void listsFieldsByWhatTheyHold() throws Exception {
        // Only this test turns the licence on; the @AfterEach method turns it off again.
        engine.Bridge.setLicenseValidForTests(true);
        TestPki.Identity signer = TestPki.selfSigned("CN=Signer");
        PDDocument pd = new PDDocument();
        PDPage page = new PDPage();
        pd.addPage(new PDPage());
        // The field's page is added second, so the test expects the 1-based page number 2.
        pd.addPage(page);
        PDAcroForm form = new PDAcroForm(pd);
        pd.getDocumentCatalog().setAcroForm(form);
        PDSignatureField empty = new PDSignatureField(form);
        empty.setPartialName("Empty");
        PDAnnotationWidget widget = empty.getWidgets().get(0);
        // PDRectangle takes x, y, width and height, and the same four numbers are expected back as
        // the Rectangle bounding box.
        widget.setRectangle(new PDRectangle(50, 600, 200, 50));
        widget.setPage(page);
        page.getAnnotations().add(widget);
        form.getFields().add(empty);
        byte[] bytes = save(pd);

        PDSignature signature = new PDSignature();
        signature.setFilter(PDSignature.FILTER_ADOBE_PPKLITE);
        signature.setSubFilter(PDSignature.SUBFILTER_ADBE_PKCS7_DETACHED);
        // A calendar in GMT+02:00 writes the sign date with that offset, which is what lets
        // getDate return SIGNED exactly.
        GregorianCalendar date = new GregorianCalendar(TimeZone.getTimeZone("GMT+02:00"));
        date.setTimeInMillis(SIGNED.toInstant().toEpochMilli());
        signature.setSignDate(date);
        bytes = sign(bytes, signature, content -> {
            CMSSignedDataGenerator gen = new CMSSignedDataGenerator();
            gen.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(new JcaDigestCalculatorProviderBuilder().build())
                    .build(new JcaContentSignerBuilder("SHA256withRSA").build(signer.keys.getPrivate()), signer.certificate));
            gen.addCertificates(new JcaCertStore(List.of(signer.certificate)));
            // Passing false to generate leaves the content out of the CMS, which makes it a
            // detached signature over the byte range.
            return gen.generate(new CMSProcessableByteArray(content), false).getEncoded();
        });

        PDSignature stamp = new PDSignature();
        // /Type /DocTimeStamp together with the ETSI.RFC3161 subfilter marks this entry as a
        // document timestamp, not a signature.
        stamp.getCOSObject().setItem(COSName.TYPE, COSName.DOC_TIME_STAMP);
        stamp.setFilter(PDSignature.FILTER_ADOBE_PPKLITE);
        stamp.setSubFilter(COSName.getPDFName("ETSI.RFC3161"));
        KeyPair tsaKeys = signer.keys; // certified a second time, as a timestamp authority
        X509Certificate tsa = tsaCertificate(tsaKeys);
        bytes = sign(bytes, stamp, content -> {
            TimeStampTokenGenerator gen = new TimeStampTokenGenerator(
                    new JcaSimpleSignerInfoGeneratorBuilder().build("SHA256withRSA", tsaKeys.getPrivate(), tsa),
                    new JcaDigestCalculatorProviderBuilder().build().get(new org.bouncycastle.asn1.x509.AlgorithmIdentifier(
                            org.bouncycastle.asn1.nist.NISTObjectIdentifiers.id_sha256)), new ASN1ObjectIdentifier("1.2.3.4"));
            gen.addCertificates(new JcaCertStore(List.of(tsa)));
            // The token signs this SHA-256 digest of the signed byte range as its message imprint.
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(content);
            TimeStampRequestGenerator request = new TimeStampRequestGenerator();
            // Requesting the certificate makes the token carry the timestamp certificate.
            request.setCertReq(true);
            // Serial number 1 and the STAMPED generation time go into the token, and getDate is
            // expected to return that time.
            return gen.generate(request.generate(TSPAlgorithms.SHA256, digest), BigInteger.ONE,
                    Date.from(STAMPED.toInstant())).getEncoded();
        });

        try (Document doc = Document.open(new MemoryStream(bytes))) {
            assertTrue(doc.getIsSigned());
            List<SignatureField> fields = doc.getSignatureFields();
            // The expected order is the unsigned field, then the signature, then the timestamp.
            assertEquals(3, fields.size());
            UnsignedSignatureField unsigned = (UnsignedSignatureField) fields.get(0);
            assertEquals("Empty", unsigned.getFieldName());
            assertEquals(2, unsigned.getPageNumber());
            assertEquals(new Rectangle(50, 600, 200, 50), unsigned.getBoundingBox());
            DocumentSignature signed = (DocumentSignature) fields.get(1);
            // The name is expected to come from the CN of the signer's certificate, and the
            // timestamp's name from the CN of its certificate.
            assertEquals("Signer", signed.getName());
            assertEquals(SIGNED, signed.getDate());
            assertEquals(1, signed.getPageNumber());
            // sign() adds an invisible field on the first page, so the test expects page 1 and no
            // bounding box.
            assertNull(signed.getBoundingBox());
            DocumentTimestamp timestamp = (DocumentTimestamp) fields.get(2);
            assertEquals("TSA", timestamp.getName());
            assertEquals(STAMPED, timestamp.getDate());
            assertEquals(fields.get(1), fields.get(1));
            // Lists from two separate calls must compare equal field by field.
            assertEquals(fields.get(2), doc.getSignatureFields().get(2));
        }
    }

    /**
     * Unlike SignatureInterface, this allows any checked exception; sign wraps it in an
     * IOException.
     */
    interface Cms {
        byte[] make(byte[] content) throws Exception;
    }

    /**
     * Closes the PDDocument after saving, so callers pass only the bytes on.
     */
    static byte[] save(PDDocument pd) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        pd.save(out);
        pd.close();
        return out.toByteArray();
    }

    /** Adds a signature (a new invisible field on the first page) in an incremental update. */
    static byte[] sign(byte[] pdf, PDSignature signature, Cms cms) throws Exception {
        try (PDDocument pd = Loader.loadPDF(pdf)) {
            // The callback receives the byte range to sign and returns the encoded CMS that PDFBox
            // writes into the signature's contents.
            SignatureInterface contents = content -> {
                try {
                    return cms.make(content.readAllBytes());
                } catch (Exception e) {
                    throw new java.io.IOException(e);
                }
            };
            pd.addSignature(signature, contents);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // The incremental save appends the new revision after the existing bytes, so earlier
            // revisions and the signatures already in them stay unchanged.
            pd.saveIncremental(out);
            return out.toByteArray();
        }
    }

    static X509Certificate tsaCertificate(KeyPair keys) throws Exception {
        X500Name name = new X500Name("CN=TSA");
        long now = System.currentTimeMillis();
        // Self-issued (issuer equals subject), with serial number 2 and a validity of one day
        // either side of now, so it is valid while the test runs.
        JcaX509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(name, BigInteger.TWO, new Date(now - 86400_000L),
                new Date(now + 86400_000L), name, keys.getPublic());
        // Bouncy Castle's TimeStampTokenGenerator accepts only a certificate whose sole extended
        // key usage is timeStamping, marked critical.
        builder.addExtension(Extension.extendedKeyUsage, true, new ExtendedKeyUsage(KeyPurposeId.id_kp_timeStamping));
        return new JcaX509CertificateConverter().getCertificate(
                builder.build(new JcaContentSignerBuilder("SHA256withRSA").build(keys.getPrivate())));
    }
}
