/*
 * Builds each OCSP response and CRL anew on every request, with the current time as its issue
 * time, so two fetches in a row differ, whereas a certification authority publishes them at fixed
 * intervals.
 */
package servers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bouncycastle.asn1.ocsp.OCSPObjectIdentifiers;
import org.bouncycastle.asn1.x509.CRLReason;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.Extensions;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509v2CRLBuilder;
import org.bouncycastle.cert.ocsp.BasicOCSPRespBuilder;
import org.bouncycastle.cert.ocsp.CertificateID;
import org.bouncycastle.cert.ocsp.CertificateStatus;
import org.bouncycastle.cert.ocsp.OCSPReq;
import org.bouncycastle.cert.ocsp.OCSPResp;
import org.bouncycastle.cert.ocsp.OCSPRespBuilder;
import org.bouncycastle.cert.ocsp.Req;
import org.bouncycastle.cert.ocsp.RespID;
import org.bouncycastle.cert.ocsp.RevokedStatus;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.DigestCalculatorProvider;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;

/**
 * Stands in for a certification authority's revocation services: an HTTP server on 127.0.0.1 that
 * answers OCSP requests (POST application/ocsp-request, at ocspUrl()) with real OCSP responses made
 * by BouncyCastle and signed by the issuing CA, and serves each CA's CRL (GET at crlUrl(ca)). It
 * knows the CAs the test adds with their keys; a certificate is good unless the test revoked it.
 */
public final class RevocationResponder {
    private final HttpServer server;
    private final Map<BigInteger, Authority> authorities = new ConcurrentHashMap<>();
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());

    private static final class Authority {
        final X509Certificate certificate;
        final PrivateKey key;
        final Map<BigInteger, Date> revoked = new ConcurrentHashMap<>();

        Authority(X509Certificate certificate, PrivateKey key) {
            this.certificate = certificate;
            this.key = key;
        }
    }

    private RevocationResponder() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static RevocationResponder start() throws IOException {
        return new RevocationResponder();
    }

    /** http://127.0.0.1:port/ */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** The OCSP responder's URL (for every CA added). */
    public String ocspUrl() {
        return url() + "ocsp";
    }

    /** The URL of the CRL of the CA with this certificate. */
    public String crlUrl(X509Certificate ca) {
        return url() + "crl/" + ca.getSerialNumber().toString(16);
    }

    /** Answers for the certificates the CA (certificate and key) issued. */
    public void addAuthority(X509Certificate certificate, PrivateKey key) {
        authorities.put(certificate.getSerialNumber(), new Authority(certificate, key));
    }

    /** Marks a certificate issued by an added CA as revoked (now). */
    public void revoke(X509Certificate certificate) {
        for (Authority a : authorities.values()) {
            if (a.certificate.getSubjectX500Principal().equals(certificate.getIssuerX500Principal())) {
                a.revoked.put(certificate.getSerialNumber(), new Date());
            }
        }
    }

    /** The request paths seen so far. */
    public List<String> requests() {
        return new ArrayList<>(requests);
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        requests.add(path);
        byte[] body = exchange.getRequestBody().readAllBytes();
        int status = 200;
        String type;
        byte[] answer;
        try {
            // Only POST reaches the OCSP branch, so the GET form that RFC 6960 also defines, with
            // the base64 request in the path, gets a 404 here.
            if (path.equals("/ocsp") && exchange.getRequestMethod().equals("POST")) {
                answer = ocsp(new OCSPReq(body)).getEncoded();
                type = "application/ocsp-response";
            } else if (path.startsWith("/crl/") && authorities.containsKey(new BigInteger(path.substring(5), 16))) {
                answer = crl(authorities.get(new BigInteger(path.substring(5), 16)));
                type = "application/pkix-crl";
            } else {
                status = 404;
                type = "text/plain";
                answer = "not found".getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            status = 400;
            type = "text/plain";
            answer = String.valueOf(e.getMessage()).getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    /** The OCSP response for the request, signed by the CA of its (first) certificate. */
    private OCSPResp ocsp(OCSPReq request) throws Exception {
        DigestCalculatorProvider digests = new JcaDigestCalculatorProviderBuilder().build();
        Req[] reqs = request.getRequestList();
        Authority authority = null;
        for (Authority a : authorities.values()) {
            if (reqs.length > 0 && reqs[0].getCertID().matchesIssuer(new JcaX509CertificateHolder(a.certificate), digests)) authority = a;
        }
        if (authority == null) return new OCSPRespBuilder().build(OCSPRespBuilder.UNAUTHORIZED, null);
        X509CertificateHolder caHolder = new JcaX509CertificateHolder(authority.certificate);
        // The CA signs its own responses and is named as the responder; no delegated OCSP signing
        // certificate is ever used, though RFC 6960 allows either.
        BasicOCSPRespBuilder builder = new BasicOCSPRespBuilder(new RespID(caHolder.getSubject()));
        Date now = new Date();
        for (Req req : reqs) {
            CertificateID id = req.getCertID();
            Date revokedAt = authority.revoked.get(id.getSerialNumber());
            // Every revocation is reported with reason keyCompromise and the time revoke was
            // called, whereas a certification authority records the reason and time given for each
            // revocation.
            CertificateStatus status = revokedAt == null ? CertificateStatus.GOOD : new RevokedStatus(revokedAt, CRLReason.keyCompromise);
            builder.addResponse(id, status, now, new Date(now.getTime() + 86400_000L), null);
        }
        Extension nonce = request.getExtension(OCSPObjectIdentifiers.id_pkix_ocsp_nonce);
        if (nonce != null) builder.setResponseExtensions(new Extensions(nonce));
        return new OCSPRespBuilder().build(OCSPRespBuilder.SUCCESSFUL,
                builder.build(signer(authority.key), new X509CertificateHolder[] {caHolder}, now));
    }

    /** The CA's current CRL (DER), listing the certificates revoked so far. */
    private static byte[] crl(Authority authority) throws Exception {
        Date now = new Date();
        JcaX509v2CRLBuilder builder = new JcaX509v2CRLBuilder(authority.certificate.getSubjectX500Principal(), now);
        builder.setNextUpdate(new Date(now.getTime() + 86400_000L));
        for (Map.Entry<BigInteger, Date> e : authority.revoked.entrySet()) {
            builder.addCRLEntry(e.getKey(), e.getValue(), CRLReason.keyCompromise);
        }
        return builder.build(signer(authority.key)).getEncoded();
    }

    private static ContentSigner signer(PrivateKey key) throws Exception {
        return new JcaContentSignerBuilder("SHA256with" + (key.getAlgorithm().equals("EC") ? "ECDSA" : key.getAlgorithm())).build(key);
    }
}
