package engine.crypto.providers.globalsigndss;

import com.fasterxml.jackson.databind.JsonNode;

import engine.Bridge;
import engine.Fail;
import engine.HttpClientHandler;
import engine.Obj;
import engine.crypto.providers.RemoteService;

import java.io.IOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.cert.X509Certificate;
import java.util.Map;

/**
 * Engine stand-in for com.obbetra.crypto.providers.globalsigndss.Session (type 1): the client of
 * the GlobalSign Digital Signing Service's REST API (v2, under the session's URL) over engine.Http
 * with the session's HttpClientHandler: login with the API key and secret, identities (a key in
 * the service and a certificate it issues), signatures over hashes and timestamps.
 */
public class Session extends Obj {
    final URI url;
    final HttpClientHandler handler;
    private final String token;

    Session(URI url, String key, String secret, HttpClientHandler handler) {
        super(1);
        this.url = url;
        this.handler = handler;
        this.token = RemoteService.call(endpoint("login"), "POST", Map.of("api_key", key, "api_secret", secret), handler)
                .path("access_token").asText();
    }

    public static long newNative(String url, String key, String secret, long handlerHandle, com.obbetra.HttpClientHandler h) {
        return Bridge.handle(new Session(URI.create(url), key, secret, Bridge.object(handlerHandle, HttpClientHandler.class)));
    }

    public static Object createSignatureForStaticIdentityNative(long handle) {
        return Bridge.object(handle, Session.class).identity("{}");
    }

    public static Object createSignatureForDynamicIdentityNative(long handle, String identity) {
        return Bridge.object(handle, Session.class).identity(identity);
    }

    public static Object createTimestampNative(long handle) {
        return new TimestampConfiguration(Bridge.object(handle, Session.class));
    }

    /** A new identity in the service (the JSON identity request: {} or with a subject_dn). */
    SignatureConfiguration identity(String request) {
        JsonNode body;
        try {
            body = RemoteService.JSON.readTree(request);
        } catch (IOException e) {
            throw new Fail(3, "The identity is no JSON object: " + e.getMessage());
        }
        JsonNode identity = get("identity", "POST", body);
        X509Certificate cert = HttpClientHandler.readCertificate(identity.path("signing_cert").asText().getBytes(StandardCharsets.US_ASCII));
        return new SignatureConfiguration(this, identity.path("id").asText(), cert);
    }

    URI endpoint(String path) {
        return URI.create(url.toString().replaceAll("/+$", "") + "/v2/" + path);
    }

    /** An authorized request to the path under v2/ (GET when body is null). */
    JsonNode get(String path, String method, Object body) {
        return RemoteService.call(endpoint(path), method, body, handler, "Authorization", "Bearer " + token, "Accept", "application/json");
    }
}
