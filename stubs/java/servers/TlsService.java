package servers;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsParameters;
import com.sun.net.httpserver.HttpsServer;

import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.security.spec.ECGenParameterSpec;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.X509TrustManager;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.nist.NISTObjectIdentifiers;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.ExtendedKeyUsage;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.KeyPurposeId;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.cms.CMSAbsentContent;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoGeneratorBuilder;
import org.bouncycastle.operator.DigestCalculator;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.bouncycastle.tsp.TSPAlgorithms;
import org.bouncycastle.tsp.TimeStampRequestGenerator;
import org.bouncycastle.tsp.TimeStampTokenGenerator;

/**
 * Base of the replacement servers for the remote signing services (it stands in for the services'
 * HTTPS front end and their CA and timestamp authority): HTTPS on 127.0.0.1 with a port of its
 * own, client authentication by certificate (a client whose certificate the test's client CA did
 * not issue is refused with 403), a small CA (the test's key and certificate) that issues the
 * server's TLS certificate and short-lived certificates for server-made EC keys, CMS signatures
 * over a received SHA-256 hash and RFC 3161 timestamp tokens, all made with BouncyCastle.
 */
public abstract class TlsService implements AutoCloseable {
    static final ObjectMapper JSON = new ObjectMapper();
    private static final AtomicLong SERIAL = new AtomicLong(System.currentTimeMillis());
    final PrivateKey caKey;
    final X509Certificate ca;
    private final X509Certificate clientCa;
    private final HttpsServer server;
    private KeyPair tsaKeys;
    private X509Certificate tsa;

    /** A service whose CA is caKey / ca and that admits clients whose certificate clientCa issued. */
    protected TlsService(PrivateKey caKey, X509Certificate ca, X509Certificate clientCa) throws Exception {
        this.caKey = caKey;
        this.ca = ca;
        this.clientCa = clientCa;
        KeyPair tls = keys();
        X509Certificate tlsCert = issue(new X500Name("CN=127.0.0.1"), tls.getPublic(), 3600, KeyPurposeId.id_kp_serverAuth);
        KeyStore ks = KeyStore.getInstance("PKCS12");
        ks.load(null, null);
        ks.setKeyEntry("tls", tls.getPrivate(), new char[0], new X509Certificate[] {tlsCert, ca});
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, new char[0]);
        // any client chain passes the handshake; serve() admits only those clientCa issued
        X509TrustManager clients = new X509TrustManager() {
            public void checkClientTrusted(X509Certificate[] chain, String authType) {
            }

            public void checkServerTrusted(X509Certificate[] chain, String authType) {
            }

            public X509Certificate[] getAcceptedIssuers() {
                return new X509Certificate[] {clientCa};
            }
        };
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), new javax.net.ssl.TrustManager[] {clients}, new SecureRandom());
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 16);
        server.setHttpsConfigurator(new HttpsConfigurator(ctx) {
            @Override
            public void configure(HttpsParameters params) {
                SSLParameters p = ctx.getDefaultSSLParameters();
                p.setWantClientAuth(true);
                params.setSSLParameters(p);
            }
        });
        server.createContext("/", this::serve);
        server.start();
    }

    /** The service's base URL. */
    public URI url() {
        return URI.create("https://127.0.0.1:" + server.getAddress().getPort());
    }

    @Override
    public void close() {
        server.stop(0);
    }

    /** Answers a request to path (from a client the service admits, unless open(path)). */
    protected abstract void handle(HttpExchange x, String path, byte[] body) throws Exception;

    /** Paths a client reaches without a client certificate (a consent page). */
    protected boolean open(String path) {
        return false;
    }

    private void serve(HttpExchange x) {
        try (x) {
            byte[] body = x.getRequestBody().readAllBytes();
            String path = x.getRequestURI().getPath();
            if (!open(path) && !admitted((HttpsExchange) x)) {
                answer(x, 403, "text/plain", "The client certificate is missing or not admitted.".getBytes(StandardCharsets.UTF_8));
                return;
            }
            handle(x, path, body);
        } catch (Exception e) {
            try {
                answer(x, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            } catch (Exception ignored) {
                // the client is gone
            }
        }
    }

    private boolean admitted(HttpsExchange x) {
        try {
            X509Certificate client = (X509Certificate) x.getSSLSession().getPeerCertificates()[0];
            client.checkValidity();
            client.verify(clientCa.getPublicKey());
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    static void answer(HttpExchange x, int status, String contentType, byte[] body) throws Exception {
        x.getResponseHeaders().set("Content-Type", contentType);
        x.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = x.getResponseBody()) {
            out.write(body);
        }
    }

    static void json(HttpExchange x, int status, Object value) throws Exception {
        answer(x, status, "application/json", JSON.writeValueAsBytes(value));
    }

    /** A new EC P-256 key pair (the keys this service makes for itself and its identities). */
    static KeyPair keys() throws Exception {
        KeyPairGenerator gen = KeyPairGenerator.getInstance("EC");
        gen.initialize(new ECGenParameterSpec("secp256r1"));
        return gen.generateKeyPair();
    }

    /** A certificate for subject's key from the CA, valid for seconds: for signing, or for the extended usage purpose. */
    X509Certificate issue(X500Name subject, PublicKey key, long seconds, KeyPurposeId purpose) throws Exception {
        long now = System.currentTimeMillis();
        JcaX509v3CertificateBuilder b = new JcaX509v3CertificateBuilder(X500Name.getInstance(ca.getSubjectX500Principal().getEncoded()),
                BigInteger.valueOf(SERIAL.incrementAndGet()), new Date(now - 60_000), new Date(now + seconds * 1000), subject, key);
        b.addExtension(Extension.basicConstraints, true, new BasicConstraints(false));
        if (purpose == null) {
            b.addExtension(Extension.keyUsage, true, new KeyUsage(KeyUsage.digitalSignature | KeyUsage.nonRepudiation));
        } else {
            b.addExtension(Extension.extendedKeyUsage, true, new ExtendedKeyUsage(purpose));
        }
        if (purpose == KeyPurposeId.id_kp_serverAuth) {
            b.addExtension(Extension.subjectAlternativeName, false, new GeneralNames(new GeneralName(GeneralName.iPAddress, "127.0.0.1")));
        }
        String alg = caKey.getAlgorithm().equals("EC") ? "SHA256withECDSA" : "SHA256withRSA";
        return new JcaX509CertificateConverter().getCertificate(b.build(new JcaContentSignerBuilder(alg).build(caKey)));
    }

    /** A detached CMS signature whose signed attributes carry hash (SHA-256 of the document's byte range). */
    static byte[] cms(byte[] hash, PrivateKey key, List<X509Certificate> chain) throws Exception {
        DigestCalculator given = new DigestCalculator() {
            public AlgorithmIdentifier getAlgorithmIdentifier() {
                return new AlgorithmIdentifier(NISTObjectIdentifiers.id_sha256);
            }

            public OutputStream getOutputStream() {
                return OutputStream.nullOutputStream();
            }

            public byte[] getDigest() {
                return hash;
            }
        };
        String alg = key.getAlgorithm().equals("EC") ? "SHA256withECDSA" : "SHA256withRSA";
        CMSSignedDataGenerator gen = new CMSSignedDataGenerator();
        gen.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(id -> given).build(new JcaContentSignerBuilder(alg).build(key), chain.get(0)));
        gen.addCertificates(new JcaCertStore(chain));
        return gen.generate(new CMSAbsentContent(), false).getEncoded();
    }

    /** An RFC 3161 timestamp token over hash (SHA-256), signed by the service's timestamp unit. */
    synchronized byte[] stamp(byte[] hash) throws Exception {
        if (tsa == null) {
            tsaKeys = keys();
            tsa = issue(new X500Name("CN=Timestamp Unit"), tsaKeys.getPublic(), 3600, KeyPurposeId.id_kp_timeStamping);
        }
        TimeStampTokenGenerator gen = new TimeStampTokenGenerator(new JcaSimpleSignerInfoGeneratorBuilder().build("SHA256withECDSA", tsaKeys.getPrivate(), tsa),
                new JcaDigestCalculatorProviderBuilder().build().get(new AlgorithmIdentifier(NISTObjectIdentifiers.id_sha256)),
                new ASN1ObjectIdentifier("1.3.6.1.4.1.99999.1"));
        gen.addCertificates(new JcaCertStore(List.of(tsa, ca)));
        TimeStampRequestGenerator request = new TimeStampRequestGenerator();
        request.setCertReq(true);
        return gen.generate(request.generate(TSPAlgorithms.SHA256, hash), BigInteger.valueOf(SERIAL.incrementAndGet()), new Date()).getEncoded();
    }
}
