package com.obbetra.crypto.providers.swisscomsigsrv;

import static org.junit.jupiter.api.Assertions.*;

import com.obbetra.HttpException;
import com.obbetra.PermissionException;
import com.obbetra.TestPki;
import com.obbetra.crypto.providers.Signed;
import java.net.ServerSocket;
import java.net.URI;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;
import org.bouncycastle.cert.X509CertificateHolder;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import servers.SwisscomSigningService;

/** Signing through the Swisscom Signing Service's replacement server. */
class SwisscomTest {
    static SwisscomSigningService service;
    static TestPki.Identity signer;

    @BeforeAll
    static void start() throws Exception {
        engine.Bridge.setLicenseValidForTests(true);
        TestPki.Identity ca = Signed.ca();
        signer = TestPki.issue("CN=Static Signer", ca, false);
        service = new SwisscomSigningService(ca.keys.getPrivate(), ca.certificate, ca.certificate);
        service.addStaticIdentity("acme:static", signer.keys.getPrivate(), signer.certificate, ca.certificate);
        service.addOnDemandIdentity("acme:OnDemand-Advanced");
    }

    @AfterAll
    static void stop() {
        service.close();
        engine.Bridge.setLicenseValidForTests(false);
    }

    @Test
    void signsAndTimestampsForStaticIdentity() throws Exception {
        try (Session session = new Session(service.url(), Signed.handler(Signed.client()))) {
            X509CertificateHolder cert = Signed.verify(Signed.sign(session.createSignatureForStaticIdentity("acme:static", "Static Signer"))).get(0);
            assertEquals("CN=Static Signer", cert.getSubject().toString());
            assertEquals("CN=Timestamp Unit", Signed.stamper(Signed.timestamp(session.createTimestamp("acme:static"))).getSubject().toString());
        }
    }

    @Test
    void refusedClientAndUnreachableService() throws Exception {
        TestPki.Identity stranger = TestPki.selfSigned("CN=Stranger");
        assertThrows(PermissionException.class, () -> new Session(service.url(), Signed.handler(stranger)));
        int port;
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        assertThrows(HttpException.class, () -> new Session(URI.create("https://127.0.0.1:" + port), Signed.handler(Signed.client())));
    }

    @Test
    void onDemandIdentityAfterConsent() throws Exception {
        StepUp stepUp = new StepUp("+41790000000", "Sign the contract?", "de");
        stepUp.setLanguage("en");
        assertEquals("en", stepUp.getLanguage());
        assertEquals("+41790000000", stepUp.getMSISDN());
        List<URI> asked = new ArrayList<>();
        StepUp.ConsentRequiredListener removed = e -> asked.add(URI.create("removed:listener"));
        stepUp.addConsentRequiredListener(removed);
        stepUp.removeConsentRequiredListener(removed);
        stepUp.addConsentRequiredListener(e -> {
            asked.add(e.getUrl());
            approve(e.getUrl());
        });
        try (Session session = new Session(service.url(), Signed.handler(Signed.client()))) {
            SignatureConfiguration config = session.createSignatureForOnDemandIdentity("acme:OnDemand-Advanced", "CN=Anna Muster,C=CH", stepUp);
            X509CertificateHolder cert = Signed.verify(Signed.sign(config)).get(0);
            assertEquals("CN=Anna Muster,C=CH", cert.getSubject().toString());
            assertEquals("CN=Service CA", cert.getIssuer().toString());
        }
        assertEquals(1, asked.size());
        assertTrue(asked.get(0).getPath().startsWith("/consent/"));
    }

    /** The user opens the consent URL (a page of the service trusted through its CA). */
    static void approve(URI url) {
        try {
            KeyStore trust = KeyStore.getInstance("PKCS12");
            trust.load(null, null);
            trust.setCertificateEntry("ca", Signed.ca().certificate);
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(trust);
            SSLContext ctx = SSLContext.getInstance("TLS");
            ctx.init(null, tmf.getTrustManagers(), null);
            HttpsURLConnection c = (HttpsURLConnection) url.toURL().openConnection();
            c.setSSLSocketFactory(ctx.getSocketFactory());
            assertEquals(200, c.getResponseCode());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
