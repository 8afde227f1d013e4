package servers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import org.bouncycastle.asn1.nist.NISTObjectIdentifiers;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.bouncycastle.tsp.TSPAlgorithms;
import org.bouncycastle.tsp.TimeStampRequest;
import org.bouncycastle.tsp.TimeStampResponse;
import org.bouncycastle.tsp.TimeStampResponseGenerator;
import org.bouncycastle.tsp.TimeStampTokenGenerator;

/**
 * Stands in for a timestamp authority (RFC 3161 over HTTP): an HTTP server on 127.0.0.1 that answers
 * each application/timestamp-query with a real RFC 3161 response made by BouncyCastle's timestamp
 * generator, signed with the key and certificate the test hands in (extended key usage
 * timeStamping). It also answers absolute-form requests (http://host/path as request target), so a
 * test can use it as the HTTP proxy in front of a timestamp URL; requests() lists the targets seen.
 */
public final class TimestampAuthority {
    private final HttpServer server;
    private final TimeStampTokenGenerator tokens;
    private final AtomicLong serial = new AtomicLong(1);
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());

    private TimestampAuthority(PrivateKey key, List<X509Certificate> chain) throws Exception {
        String alg = key.getAlgorithm().equals("EC") ? "ECDSA" : key.getAlgorithm();
        tokens = new TimeStampTokenGenerator(new JcaSignerInfoGeneratorBuilder(new JcaDigestCalculatorProviderBuilder().build())
                .build(new JcaContentSignerBuilder("SHA256with" + alg).build(key), chain.get(0)),
                new JcaDigestCalculatorProviderBuilder().build().get(new AlgorithmIdentifier(NISTObjectIdentifiers.id_sha256)),
                new org.bouncycastle.asn1.ASN1ObjectIdentifier("1.2.3.4.1"));
        tokens.addCertificates(new JcaCertStore(chain));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts an authority signing with key; chain starts with its certificate. */
    public static TimestampAuthority start(PrivateKey key, List<X509Certificate> chain) throws Exception {
        return new TimestampAuthority(key, chain);
    }

    /** The authority's URL, http://127.0.0.1:port/. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** The request targets seen so far (an absolute URI where the request came as to a proxy). */
    public List<String> requests() {
        return new ArrayList<>(requests);
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        // Absolute-form requests are answered here and never forwarded to the named host, as a
        // real HTTP proxy would do.
        requests.add(exchange.getRequestURI().toString());
        byte[] body = exchange.getRequestBody().readAllBytes();
        int status = 200;
        byte[] answer;
        try {
            TimeStampRequest request = new TimeStampRequest(body);
            TimeStampResponse response = new TimeStampResponseGenerator(tokens, TSPAlgorithms.ALLOWED)
                    .generate(request, BigInteger.valueOf(serial.getAndIncrement()), new Date());
            answer = response.getEncoded();
        } catch (Exception e) {
            // A body that is not a timestamp request gets HTTP 400 and plain text, where RFC 3161
            // over HTTP sends a timestamp reply with status rejection.
            status = 400;
            answer = String.valueOf(e.getMessage()).getBytes(java.nio.charset.StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", status == 200 ? "application/timestamp-reply" : "text/plain");
        exchange.sendResponseHeaders(status, answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }
}
