/*
 * Issues access tokens that stay valid for the whole life of this server and keeps every identity
 * key in memory, whereas the real service's access tokens expire and must be renewed by logging in
 * again.
 */
package servers;

import com.fasterxml.jackson.databind.JsonNode;
import com.sun.net.httpserver.HttpExchange;

import java.io.StringWriter;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.HexFormat;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.X500NameBuilder;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.openssl.jcajce.JcaPEMWriter;

/**
 * Replacement for the GlobalSign Digital Signing Service, the subset of its REST API (v2) that
 * crypto.providers.globalsigndss uses, over HTTPS with client authentication: POST /v2/login (API
 * key and secret for an access token), POST /v2/identity (a key this service makes and a
 * short-lived certificate for it from the test's CA, for the account's subject or the request's
 * subject_dn), GET /v2/identity/ID/sign/HASH (the identity's signature over a SHA-256 hash, hex)
 * and GET /v2/timestamp/HASH (an RFC 3161 token). While throttled it answers 429 (try later).
 */
public class GlobalSignDssService extends TlsService {
    private static final Map<String, ASN1ObjectIdentifier> SUBJECT_FIELDS = Map.of(
            "common_name", BCStyle.CN, "organization", BCStyle.O, "organizational_unit", BCStyle.OU,
            "country", BCStyle.C, "locality", BCStyle.L, "state_or_province", BCStyle.ST, "email", BCStyle.E);
    private final String apiKey;
    private final String apiSecret;
    private final String accountSubject;
    private final Set<String> tokens = ConcurrentHashMap.newKeySet();
    private final Map<String, PrivateKey> identities = new ConcurrentHashMap<>();
    private final AtomicInteger throttled = new AtomicInteger();

    /** A service for the account apiKey / apiSecret whose static identity has the subject accountSubject. */
    public GlobalSignDssService(PrivateKey caKey, X509Certificate ca, X509Certificate clientCa, String apiKey, String apiSecret,
            String accountSubject) throws Exception {
        super(caKey, ca, clientCa);
        this.apiKey = apiKey;
        this.apiSecret = apiSecret;
        this.accountSubject = accountSubject;
    }

    /** The next count requests are answered with 429 Too Many Requests. */
    public void throttle(int count) {
        throttled.set(count);
    }

    @Override
    protected void handle(HttpExchange x, String path, byte[] body) throws Exception {
        // Throttling here depends only on the count the test sets through throttle, not on the
        // request rate as in the real service, and every request, login included, uses up one of
        // those throttled answers.
        if (throttled.getAndUpdate(n -> Math.max(0, n - 1)) > 0) {
            x.getResponseHeaders().set("Retry-After", "1");
            json(x, 429, Map.of("code", 429, "detail", "Too many requests; retry later."));
            return;
        }
        if (path.equals("/v2/login")) {
            JsonNode login = JSON.readTree(body);
            if (!apiKey.equals(login.path("api_key").asText()) || !apiSecret.equals(login.path("api_secret").asText())) {
                json(x, 401, Map.of("code", 401, "detail", "Invalid API key or secret."));
                return;
            }
            String token = UUID.randomUUID().toString();
            tokens.add(token);
            json(x, 200, Map.of("access_token", token));
            return;
        }
        String auth = x.getRequestHeaders().getFirst("Authorization");
        if (auth == null || !tokens.contains(auth.replaceFirst("^Bearer ", ""))) {
            json(x, 401, Map.of("code", 401, "detail", "Missing or invalid access token."));
        } else if (path.equals("/v2/identity") && x.getRequestMethod().equals("POST")) {
            identity(x, JSON.readTree(body).path("subject_dn"));
        } else if (path.matches("/v2/identity/[^/]+/sign/[0-9a-fA-F]{64}")) {
            PrivateKey key = identities.get(path.split("/")[3]);
            if (key == null) {
                json(x, 404, Map.of("code", 404, "detail", "Unknown identity."));
                return;
            }
            Signature s = Signature.getInstance("NONEwithECDSA");
            s.initSign(key);
            s.update(HexFormat.of().parseHex(path.substring(path.length() - 64)));
            json(x, 200, Map.of("signature", HexFormat.of().formatHex(s.sign())));
        } else if (path.matches("/v2/timestamp/[0-9a-fA-F]{64}")) {
            json(x, 200, Map.of("token", Base64.getEncoder().encodeToString(stamp(HexFormat.of().parseHex(path.substring(path.length() - 64))))));
        } else {
            json(x, 404, Map.of("code", 404, "detail", "Not found."));
        }
    }

    private void identity(HttpExchange x, JsonNode subjectDn) throws Exception {
        X500Name subject = new X500Name(accountSubject);
        if (!subjectDn.isMissingNode() && !subjectDn.isEmpty()) {
            X500NameBuilder b = new X500NameBuilder(BCStyle.INSTANCE);
            for (Iterator<Map.Entry<String, JsonNode>> it = subjectDn.fields(); it.hasNext();) {
                Map.Entry<String, JsonNode> field = it.next();
                if (!SUBJECT_FIELDS.containsKey(field.getKey())) {
                    json(x, 400, Map.of("code", 400, "detail", "Unknown subject_dn field " + field.getKey() + "."));
                    return;
                }
                b.addRDN(SUBJECT_FIELDS.get(field.getKey()), field.getValue().asText());
            }
            subject = b.build();
        }
        KeyPair keys = keys();
        X509Certificate cert = issue(subject, keys.getPublic(), 600, null);
        String id = UUID.randomUUID().toString();
        identities.put(id, keys.getPrivate());
        StringWriter pem = new StringWriter();
        try (JcaPEMWriter w = new JcaPEMWriter(pem)) {
            w.writeObject(cert);
        }
        json(x, 200, Map.of("id", id, "signing_cert", pem.toString()));
    }
}
