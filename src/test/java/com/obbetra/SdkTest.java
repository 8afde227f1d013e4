/*
 * Exercises the Sdk's process-wide settings, licence refusal, client certificates and trust
 * anchors of HttpClientHandler, the StringList and MetadataDictionary collections, and the mapping
 * of engine error codes to exceptions. Several tests change static Sdk state and leave it changed:
 * the producer suffix stays " (test)", the licensing service stays set, the proxy ends cleared and
 * usage tracking ends on. TestPki supplies the certificates and keys.
 */
package com.obbetra;

import static org.junit.jupiter.api.Assertions.*;

import com.obbetra.sys.MemoryStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.junit.jupiter.api.Test;

class SdkTest {

    @Test
    void identityAndSuffix() {
        assertFalse(Sdk.getVersion().isEmpty());
        Sdk.setProducerSuffix(" (test)");
        assertTrue(Sdk.getProducerFullName().endsWith(" (test)"));
    }

    @Test
    void licenceIsRefused() {
        // Any key is expected to be refused. Both overloads must throw LicenseException, after
        // which the snapshot reports no valid licence and no expiry or consumption data.
        assertThrows(LicenseException.class, () -> Sdk.initialize("any-key"));
        assertThrows(LicenseException.class, () -> Sdk.initialize("any-key", "config"));
        LicenseInfo info = Sdk.getLicenseInfoSnapshot();
        assertFalse(info.getIsValid());
        assertNull(info.getExpirationDate());
        assertNull(info.getConsumptionData());
    }

    @Test
    void licensingServiceMustBeAbsolute() {
        URI uri = URI.create("https://licensing.test/api");
        Sdk.setLicensingService(uri);
        assertEquals(uri, Sdk.getLicensingService());
        // A relative URI must be rejected without replacing the stored value, which the next
        // assertion checks.
        assertThrows(IllegalArgumentException.class, () -> Sdk.setLicensingService(URI.create("relative/path")));
        assertEquals(uri, Sdk.getLicensingService());
    }

    @Test
    void proxyAndUsageTracking() {
        Sdk.setProxy(URI.create("http://127.0.0.1:3128"));
        assertEquals(URI.create("http://127.0.0.1:3128"), Sdk.getProxy());
        // Passing null clears the proxy, so the getter returns null again.
        Sdk.setProxy(null);
        assertNull(Sdk.getProxy());
        Sdk.setUsageTracking(false);
        assertFalse(Sdk.getUsageTracking());
        Sdk.setUsageTracking(true);
        assertTrue(Sdk.getUsageTracking());
    }

    @Test
    void httpClientHandlerReadsCertificates() throws Exception {
        // Two calls must give equal handlers, so the default handler is expected to stay the same
        // between calls.
        assertEquals(Sdk.getHttpClientHandler(), Sdk.getHttpClientHandler());
        TestPki.Identity id = TestPki.selfSigned("CN=Client");
        HttpClientHandler handler = new HttpClientHandler();
        // The archive holds the self-signed key and certificate under one password, which must be
        // given again to open it.
        handler.setClientCertificate(new MemoryStream(id.pkcs12("secret")), "secret");
        // A wrong password must raise PasswordException, while bytes that are not an archive raise
        // CorruptException instead.
        assertThrows(PasswordException.class, () -> handler.setClientCertificate(new MemoryStream(id.pkcs12("secret")), "wrong"));
        assertThrows(CorruptException.class, () -> handler.setClientCertificate(new MemoryStream("no archive".getBytes()), "secret"));
        // keyPem writes the private key without encryption, so no password is passed.
        handler.setClientCertificateAndKey(new MemoryStream(id.certificatePem()), new MemoryStream(id.keyPem()), null);
        // A DER-encoded certificate is accepted as a trust anchor, while a single byte of text
        // must be rejected as corrupt.
        handler.addTrustedCertificate(new MemoryStream(id.certificate.getEncoded()));
        assertThrows(CorruptException.class, () -> handler.addTrustedCertificate(new MemoryStream("x".getBytes())));
        // Verification of the server certificate is expected to be on by default.
        assertTrue(handler.getSslVerifyServerCertificate());
        handler.setSslVerifyServerCertificate(false);
        assertFalse(handler.getSslVerifyServerCertificate());
    }

    @Test
    void stringList() {
        StringList list = new StringList();
        list.add("b");
        // Inserting at index 0 shifts "b" to index 1, so the final order is a, b, c.
        list.add(0, "a");
        list.add("c");
        assertEquals(3, list.size());
        assertEquals("a", list.get(0));
        List<String> seen = new ArrayList<>();
        // Iteration must yield the same order as the indexed view.
        for (String s : list) {
            seen.add(s);
        }
        assertEquals(List.of("a", "b", "c"), seen);
    }

    @Test
    void metadataDictionary() {
        MetadataDictionary dict = new MetadataDictionary();
        assertTrue(dict.isEmpty());
        dict.put("Title", "T");
        dict.put("Author", "A");
        // put returns the previous value, as Map.put does. Replacing a value keeps the key in its
        // place, so keySet still lists Title before Author.
        assertEquals("T", dict.put("Title", "T2"));
        assertEquals("T2", dict.get("Title"));
        assertNull(dict.get("Missing"));
        assertEquals(List.of("Title", "Author"), new ArrayList<>(dict.keySet()));
        assertEquals(List.of("T2", "A"), new ArrayList<>(dict.values()));
        assertEquals("A", dict.remove("Author"));
        // Map.copyOf compares contents only, so the dictionary must behave as a full Map after the
        // removal.
        assertEquals(Map.of("Title", "T2"), Map.copyOf(dict));
    }

    @Test
    void unlistedErrorCodeStillThrows() throws Exception {
        // Code 0 means no error, so throwLastError must return without throwing. An unlisted code
        // such as 6 must still surface as a RuntimeException that carries the engine's message.
        ErrorProbe.fail(0);
        RuntimeException e = assertThrows(RuntimeException.class, () -> ErrorProbe.fail(6));
        assertEquals("engine error 6", e.getMessage());
    }

    /** Reaches NativeBase's error mapping as its subclasses do: the engine's last error, then throwLastError. */
    private static final class ErrorProbe extends com.obbetra.internal.NativeBase {
        /**
         * The error must be recorded first, because throwLastError reads only what
         * setLastErrorNative stored.
         */
        static void fail(int code) throws Exception {
            setLastErrorNative(code, "engine error " + code);
            throwLastError();
        }
    }
}
