package com.obbetra.crypto.providers.pkcs11;

import static org.junit.jupiter.api.Assertions.*;

import com.obbetra.ExistsException;
import com.obbetra.NotFoundException;
import com.obbetra.PasswordException;
import com.obbetra.TestPki;
import com.obbetra.crypto.providers.Certificate;
import com.obbetra.crypto.providers.CertificateList;
import com.obbetra.crypto.providers.Signed;
import com.obbetra.sys.MemoryStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.AuthProvider;
import java.security.KeyStore;
import java.security.Security;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.cms.ContentInfo;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import servers.TimestampAuthority;

/** Signing with a softhsm2 token that the test makes and fills with keys and certificates. */
class Pkcs11Test {
    static final String PIN = "1234";
    static TestPki.Identity ca;
    static TestPki.Identity signer;
    static String library;

    /** A fresh softhsm2 token folder with initialized tokens and its own copy of the module. */
    static String tokens(String name, String... labels) throws Exception {
        Path dir = Paths.get("target", "softhsm", name).toAbsolutePath();
        if (Files.exists(dir)) {
            try (Stream<Path> walk = Files.walk(dir)) {
                walk.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
            }
        }
        Files.createDirectories(dir.resolve("tokens"));
        // softhsm2 reads SOFTHSM2_CONF when a module is initialized: each copy sees its own folder
        Files.writeString(Paths.get(System.getenv("SOFTHSM2_CONF")),
                "directories.tokendir = " + dir.resolve("tokens") + "\nobjectstore.backend = file\nlog.level = ERROR\n");
        for (String label : labels) {
            run("--init-token", "--free", "--label", label, "--pin", PIN, "--so-pin", "4321");
        }
        Path copy = dir.resolve("libsofthsm2.so");
        Files.copy(Paths.get("/usr/lib/softhsm/libsofthsm2.so"), copy);
        return copy.toString();
    }

    static String run(String... args) throws Exception {
        String[] command = new String[args.length + 1];
        command[0] = "softhsm2-util";
        System.arraycopy(args, 0, command, 1, args.length);
        Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertEquals(0, p.waitFor(), out);
        return out;
    }

    @BeforeAll
    static void token() throws Exception {
        engine.Bridge.setLicenseValidForTests(true);
        ca = TestPki.issue("CN=Token CA", null, true);
        signer = TestPki.issue("CN=Token Signer", ca, false);
        library = tokens("main");
        Matcher slot = Pattern.compile("slot (\\d+)").matcher(run("--init-token", "--free", "--label", "main", "--pin", PIN, "--so-pin", "4321"));
        assertTrue(slot.find());
        Path pem = Paths.get(library).resolveSibling("lonely.pem");
        Files.writeString(pem, "-----BEGIN PRIVATE KEY-----\n" + Base64.getMimeEncoder().encodeToString(ca.keys.getPrivate().getEncoded())
                + "\n-----END PRIVATE KEY-----\n");
        run("--import", pem.toString(), "--token", "main", "--label", "lonely", "--id", "0b0c", "--pin", PIN);
        AuthProvider p11 = (AuthProvider) Security.getProvider("SunPKCS11").configure("--name=test\nlibrary=" + library + "\nslot=" + slot.group(1) + "\n");
        KeyStore ks = KeyStore.getInstance("PKCS11", p11);
        ks.load(null, PIN.toCharArray());
        ks.setKeyEntry("signer", signer.keys.getPrivate(), null, new java.security.cert.Certificate[] {signer.certificate, ca.certificate});
        p11.logout();
    }

    @AfterAll
    static void licenceOff() {
        engine.Bridge.setLicenseValidForTests(false);
    }

    @Test
    void loadsModuleAndDevices() throws Exception {
        assertThrows(NotFoundException.class, () -> Module.load("/no/such/libpkcs11.so"));
        try (Module module = Module.load(library)) {
            assertThrows(ExistsException.class, () -> Module.load(library));
            assertFalse(module.getEnableFullParallelization());
            module.setEnableFullParallelization(true);
            assertTrue(module.getEnableFullParallelization());
            Device device = module.getDevices().getSingle();
            assertEquals("main", device.getDescription());
            assertEquals("SoftHSM project", device.getManufacturerID());
        }
        try (Module again = Module.load(library)) {
            assertEquals(1, again.getDevices().size());
        }
    }

    @Test
    void devicesNoneOrSeveralAndWrongPin() throws Exception {
        try (Module none = Module.load(tokens("none"))) {
            assertTrue(none.getDevices().isEmpty());
            assertThrows(NotFoundException.class, () -> none.getDevices().getSingle());
        }
        try (Module two = Module.load(tokens("two", "first", "second"))) {
            DeviceList devices = two.getDevices();
            assertThrows(UnsupportedOperationException.class, devices::getSingle);
            assertEquals(java.util.Set.of("first", "second"), java.util.Set.of(devices.get(0).getDescription(), devices.get(1).getDescription()));
            try (Session session = devices.get(1).createSession(null)) {
                assertThrows(PasswordException.class, () -> session.login("0000"));
                session.login(PIN);
            }
        }
    }

    @Test
    void sessionLoginAndCertificates() throws Exception {
        try (Module module = Module.load(library); Session session = module.getDevices().getSingle().createSession(null)) {
            session.login(PIN);
            CertificateList certificates = session.getCertificates();
            assertEquals(2, certificates.size());
            Certificate mine = certificates.stream().filter(Certificate::getHasPrivateKey).findFirst().orElseThrow();
            assertEquals("signer", mine.getName());
            assertEquals("CN=Token Signer", mine.getSubject());
            assertEquals("CN=Token CA", mine.getIssuer());
            assertEquals(40, mine.getFingerprint().length());
            assertFalse(certificates.stream().allMatch(Certificate::getHasPrivateKey));
        }
    }

    @Test
    void signsInTheToken() throws Exception {
        try (Module module = Module.load(library); Session session = module.getDevices().getSingle().createSession(PIN)) {
            Certificate mine = session.getCertificates().stream().filter(Certificate::getHasPrivateKey).findFirst().orElseThrow();
            check(session.createSignature(mine), signer);
            check(session.createSignatureFromName("signer"), signer);
            check(session.createSignatureFromKeyId("signer".getBytes(StandardCharsets.UTF_8), new MemoryStream(signer.certificatePem())), signer);
            check(session.createSignatureFromKeyLabel("lonely", new MemoryStream(ca.certificatePem())), ca);
            assertThrows(NotFoundException.class, () -> session.createSignatureFromName("nobody"));
            assertThrows(NotFoundException.class, () -> session.createSignatureFromKeyLabel("nobody", new MemoryStream(ca.certificatePem())));
        }
    }

    @Test
    void timestampsThroughTheSession() throws Exception {
        TestPki.Identity unit = TestPki.timestampAuthority("CN=Token TSA");
        TimestampAuthority tsa = TimestampAuthority.start(unit.keys.getPrivate(), List.of(unit.certificate));
        try (Module module = Module.load(library); Session session = module.getDevices().getSingle().createSession(PIN)) {
            assertNull(session.getTimestampUrl());
            session.setTimestampUrl(URI.create(tsa.url()));
            assertEquals(URI.create(tsa.url()), session.getTimestampUrl());
            assertEquals("CN=Token TSA", Signed.stamper(Signed.timestamp(session.createTimestamp())).getSubject().toString());
            byte[] signed = Signed.sign(session.createSignatureFromName("signer"));
            Signed.verify(signed);
            try (PDDocument pd = Loader.loadPDF(signed); ASN1InputStream in = new ASN1InputStream(pd.getLastSignatureDictionary().getContents())) {
                SignerInformation si = new CMSSignedData(ContentInfo.getInstance(in.readObject())).getSignerInfos().getSigners().iterator().next();
                assertNotNull(si.getUnsignedAttributes().get(PKCSObjectIdentifiers.id_aa_signatureTimeStampToken));
            }
        } finally {
            tsa.stop();
        }
    }

    /** Signs a PDF with config through the Signer; its signature verifies and names who. */
    static void check(SignatureConfiguration config, TestPki.Identity who) throws Exception {
        X509CertificateHolder cert = Signed.verify(Signed.sign(config)).get(0);
        assertEquals(who.certificate.getSubjectX500Principal().getName(), cert.getSubject().toString());
    }
}
