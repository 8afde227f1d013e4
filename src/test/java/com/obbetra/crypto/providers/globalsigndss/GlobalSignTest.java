package com.obbetra.crypto.providers.globalsigndss;

import static org.junit.jupiter.api.Assertions.*;

import com.obbetra.PermissionException;
import com.obbetra.RetryException;
import com.obbetra.TestPki;
import com.obbetra.crypto.providers.Signed;
import org.bouncycastle.cert.X509CertificateHolder;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import servers.GlobalSignDssService;

/** Signing through the GlobalSign Digital Signing Service's replacement server. */
class GlobalSignTest {
    static GlobalSignDssService service;

    @BeforeAll
    static void start() throws Exception {
        engine.Bridge.setLicenseValidForTests(true);
        TestPki.Identity ca = Signed.ca();
        service = new GlobalSignDssService(ca.keys.getPrivate(), ca.certificate, ca.certificate, "key-1", "secret-1", "CN=Acme Static,O=Acme");
    }

    @AfterAll
    static void stop() {
        service.close();
        engine.Bridge.setLicenseValidForTests(false);
    }

    @Test
    void signsForStaticAndDynamicIdentitiesAndTimestamps() throws Exception {
        try (Session session = new Session(service.url(), "key-1", "secret-1", Signed.handler(Signed.client()))) {
            X509CertificateHolder fixed = Signed.verify(Signed.sign(session.createSignatureForStaticIdentity())).get(0);
            assertEquals("CN=Acme Static,O=Acme", fixed.getSubject().toString());
            String identity = "{\"subject_dn\": {\"common_name\": \"Dana Dynamic\", \"country\": \"CH\"}}";
            X509CertificateHolder dynamic = Signed.verify(Signed.sign(session.createSignatureForDynamicIdentity(identity))).get(0);
            assertEquals("CN=Dana Dynamic,C=CH", dynamic.getSubject().toString());
            assertEquals("CN=Service CA", dynamic.getIssuer().toString());
            assertEquals("CN=Timestamp Unit", Signed.stamper(Signed.timestamp(session.createTimestamp())).getSubject().toString());
        }
    }

    @Test
    void wrongSecretAndRetryLater() throws Exception {
        assertThrows(PermissionException.class, () -> new Session(service.url(), "key-1", "wrong", Signed.handler(Signed.client())));
        service.throttle(1);
        assertThrows(RetryException.class, () -> new Session(service.url(), "key-1", "secret-1", Signed.handler(Signed.client())));
        try (Session session = new Session(service.url(), "key-1", "secret-1", Signed.handler(Signed.client()))) {
            service.throttle(1);
            assertThrows(RetryException.class, session::createSignatureForStaticIdentity);
        }
    }
}
