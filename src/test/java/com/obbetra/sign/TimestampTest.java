/*
 * Tests RFC 3161 timestamps from a local TimestampAuthority server. The cases are a document
 * timestamp added by Signer.addTimestamp, a signature timestamp embedded when the provider has a
 * timestamp URL, a request to a closed port, and a request routed through the SDK-wide proxy.
 * start creates the authority's identity and launches the server once per class, after SignTest's
 * setup; stop shuts the server down and clears the licence flag. token is the shared check on a
 * stamped file.
 */
package com.obbetra.sign;

import static com.obbetra.sign.SignTest.*;
import static org.junit.jupiter.api.Assertions.*;

import com.obbetra.HttpException;
import com.obbetra.Sdk;
import com.obbetra.TestPki;
import com.obbetra.crypto.providers.builtin.Provider;
import com.obbetra.pdf.Document;
import com.obbetra.pdf.DocumentTimestamp;
import com.obbetra.sys.MemoryStream;
import java.net.URI;
import java.security.MessageDigest;
import java.util.List;
import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.interactive.digitalsignature.PDSignature;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.tsp.TimeStampToken;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import servers.TimestampAuthority;

/** Document timestamps and signature timestamps from the local timestamp authority, directly and through the SDK's proxy. */
class TimestampTest {
    static TestPki.Identity tsaIdentity;
    static TimestampAuthority tsa;

    @BeforeAll
    static void start() throws Exception {
        SignTest.setUp();
        tsaIdentity = TestPki.timestampAuthority("CN=Test TSA");
        // The server signs tokens with the authority's private key and includes the given
        // certificate list.
        tsa = TimestampAuthority.start(tsaIdentity.keys.getPrivate(), List.of(tsaIdentity.certificate));
    }

    @AfterAll
    static void stop() {
        tsa.stop();
        engine.Bridge.setLicenseValidForTests(false);
    }

    /** The document timestamp's token in file: valid, by the authority, its imprint the byte range's SHA-256. */
    static TimeStampToken token(byte[] file) throws Exception {
        try (PDDocument pd = Loader.loadPDF(file)) {
            // The document timestamp must be the last signature dictionary in the file.
            PDSignature sig = pd.getLastSignatureDictionary();
            assertEquals("ETSI.RFC3161", sig.getSubFilter());
            TimeStampToken token = new TimeStampToken(contents(sig));
            // validate checks the token's signature against the authority certificate and throws
            // if it does not match.
            token.validate(new JcaSimpleSignerInfoVerifierBuilder().build(tsaIdentity.certificate));
            // The message imprint must equal SHA-256 of the byte range, which ties the token to
            // this file.
            assertArrayEquals(MessageDigest.getInstance("SHA-256").digest(sig.getSignedContent(file)), token.getTimeStampInfo().getMessageImprintDigest());
            return token;
        }
    }

    @Test
    void documentTimestampAndSignatureTimestamp() throws Exception {
        try (Provider provider = new Provider(); Document doc = Document.open(new MemoryStream(pdf(1)))) {
            TimestampConfiguration timestamp = provider.createTimestamp();
            timestamp.setFieldName("Stamp");
            // The URL is set after createTimestamp, and the stamp still reaches the authority.
            provider.setTimestampUrl(URI.create(tsa.url()));
            MemoryStream out = new MemoryStream();
            Document stamped = new Signer().addTimestamp(doc, timestamp, out);
            assertInstanceOf(DocumentTimestamp.class, stamped.getSignatureFields().get(0));
            assertEquals("Stamp", stamped.getSignatureFields().get(0).getFieldName());
            token(out.toByteArray());

            MemoryStream signed = new MemoryStream();
            // Because the provider now has a timestamp URL, signing embeds a signature timestamp
            // token among the CMS unsigned attributes.
            new Signer().sign(stamped, configuration(provider), signed);
            try (PDDocument pd = Loader.loadPDF(signed.toByteArray())) {
                SignerInformation si = cms(pd.getLastSignatureDictionary(), signed.toByteArray()).getSignerInfos().getSigners().iterator().next();
                assertNotNull(si.getUnsignedAttributes().get(PKCSObjectIdentifiers.id_aa_signatureTimeStampToken));
            }
            // verify skips the document timestamp when checking but returns both dictionaries.
            assertEquals(2, verify(signed.toByteArray()).size());
        }
    }

    @Test
    void unreachableAuthority() throws Exception {
        try (Provider provider = new Provider(); Document doc = Document.open(new MemoryStream(pdf(1)))) {
            // Nothing listens on port 1 of the loopback address, so the connection fails and
            // addTimestamp throws HttpException.
            provider.setTimestampUrl(URI.create("http://127.0.0.1:1/"));
            assertThrows(HttpException.class, () -> new Signer().addTimestamp(doc, provider.createTimestamp(), new MemoryStream()));
        }
    }

    @Test
    void timestampThroughProxy() throws Exception {
        // The proxy is the authority's own URL, so a request for the reserved .invalid host
        // reaches the local server, whose request log records the full target URL.
        Sdk.setProxy(URI.create(tsa.url()));
        try (Provider provider = new Provider(); Document doc = Document.open(new MemoryStream(pdf(1)))) {
            provider.setTimestampUrl(URI.create("http://tsa.invalid/stamp"));
            MemoryStream out = new MemoryStream();
            new Signer().addTimestamp(doc, provider.createTimestamp(), out);
            token(out.toByteArray());
            assertTrue(tsa.requests().contains("http://tsa.invalid/stamp"), tsa.requests().toString());
        } finally {
            // Clears the SDK-wide proxy so later tests connect directly.
            Sdk.setProxy(null);
        }
    }
}
