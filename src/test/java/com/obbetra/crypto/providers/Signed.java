package com.obbetra.crypto.providers;

import static org.junit.jupiter.api.Assertions.*;

import com.obbetra.HttpClientHandler;
import com.obbetra.TestPki;
import com.obbetra.pdf.Document;
import com.obbetra.sign.Signer;
import com.obbetra.sys.MemoryStream;
import java.io.ByteArrayOutputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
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
import org.bouncycastle.tsp.TimeStampToken;

/**
 * Shared by the providers' tests: signs a one-page PDF made with PDFBox through the Signer, checks
 * its signatures with BouncyCastle, and holds the small PKI of the remote services' tests.
 */
public final class Signed {
    /**
     * These are created once on first use and shared by all tests. The synchronized accessors
     * ensure a single instance of each.
     */
    private static TestPki.Identity ca;
    private static TestPki.Identity client;

    private Signed() {
    }

    /** The CA of the replacement services (their TLS, client and issued certificates). */
    public static synchronized TestPki.Identity ca() throws Exception {
        if (ca == null) ca = TestPki.issue("CN=Service CA", null, true);
        return ca;
    }

    /** The customer's client certificate, issued by ca(). */
    public static synchronized TestPki.Identity client() throws Exception {
        // Calls ca(), so the client certificate is always issued by the same shared CA.
        if (client == null) client = TestPki.issue("CN=Customer", ca(), false);
        return client;
    }

    /** TLS settings with who's client certificate that trust ca(). */
    public static HttpClientHandler handler(TestPki.Identity who) throws Exception {
        HttpClientHandler handler = new HttpClientHandler();
        // The PKCS#12 archive carries the whole chain up to the CA.
        handler.setClientCertificate(new MemoryStream(who.pkcs12("secret")), "secret");
        handler.addTrustedCertificate(new MemoryStream(ca().certificatePem()));
        return handler;
    }

    static byte[] pdf() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (PDDocument pd = new PDDocument()) {
            pd.addPage(new PDPage());
            pd.save(out);
        }
        return out.toByteArray();
    }

    /** The bytes of a one-page PDF that config signed through Signer.sign. */
    public static byte[] sign(com.obbetra.sign.SignatureConfiguration config) throws Exception {
        // The signed output goes to a separate stream, and its bytes are taken only after both
        // documents are closed.
        MemoryStream signed = new MemoryStream();
        try (Document doc = Document.open(new MemoryStream(pdf()));
                Document result = new Signer().sign(doc, config, signed)) {
            assertNotNull(result);
        }
        return signed.toByteArray();
    }

    /** The bytes of a one-page PDF that config timestamped through Signer.addTimestamp. */
    public static byte[] timestamp(com.obbetra.sign.TimestampConfiguration config) throws Exception {
        MemoryStream stamped = new MemoryStream();
        try (Document doc = Document.open(new MemoryStream(pdf()));
                Document result = new Signer().addTimestamp(doc, config, stamped)) {
            assertNotNull(result);
        }
        return stamped.toByteArray();
    }

    /**
     * The certificate of the authority that made the document timestamp's token; the token verifies
     * with it and its imprint is the byte range's SHA-256.
     */
    public static X509CertificateHolder stamper(byte[] file) throws Exception {
        try (PDDocument pd = Loader.loadPDF(file)) {
            PDSignature sig = pd.getLastSignatureDictionary();
            // The ETSI.RFC3161 subfilter marks a document timestamp, whose contents are a
            // timestamp token rather than a signature.
            assertEquals("ETSI.RFC3161", sig.getSubFilter());
            TimeStampToken token;
            try (ASN1InputStream in = new ASN1InputStream(sig.getContents())) {
                token = new TimeStampToken(ContentInfo.getInstance(in.readObject()));
            }
            // Takes the first certificate that matches the token's signer identifier.
            X509CertificateHolder tsa = (X509CertificateHolder) token.getCertificates().getMatches(token.getSID()).iterator().next();
            token.validate(new JcaSimpleSignerInfoVerifierBuilder().build(tsa));
            // The token's imprint must equal the SHA-256 of the signature's byte range.
            assertArrayEquals(MessageDigest.getInstance("SHA-256").digest(sig.getSignedContent(file)), token.getTimeStampInfo().getMessageImprintDigest());
            return tsa;
        }
    }

    /** Verifies every signature of the file over its byte range; answers their signer certificates. */
    public static List<X509CertificateHolder> verify(byte[] file) throws Exception {
        List<X509CertificateHolder> signers = new ArrayList<>();
        try (PDDocument pd = Loader.loadPDF(file)) {
            for (PDSignature sig : pd.getSignatureDictionaries()) {
                CMSSignedData cms;
                try (ASN1InputStream in = new ASN1InputStream(sig.getContents())) {
                    // The CMS is detached, so the signed content is supplied from the file's byte
                    // range.
                    cms = new CMSSignedData(new CMSProcessableByteArray(sig.getSignedContent(file)), ContentInfo.getInstance(in.readObject()));
                }
                // Only the first signer of each signature is checked.
                SignerInformation si = cms.getSignerInfos().getSigners().iterator().next();
                X509CertificateHolder cert = (X509CertificateHolder) cms.getCertificates().getMatches(si.getSID()).iterator().next();
                assertTrue(si.verify(new JcaSimpleSignerInfoVerifierBuilder().build(cert)));
                signers.add(cert);
            }
        }
        // A file without any signature fails here.
        assertFalse(signers.isEmpty());
        return signers;
    }
}
