package engine.crypto.providers;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import engine.Fail;
import engine.Http;
import engine.HttpClientHandler;

import java.io.IOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;

/**
 * Engine stand-in: the JSON exchanges of the remote signing service sessions (Swisscom Signing
 * Service, GlobalSign DSS) through engine.Http (the SDK's proxy and the session's HttpClientHandler
 * TLS settings). A refused client (401, 403) fails with code 23, a service asking to retry later
 * (429, 503) with code 25, any other error status or an unreachable service with code 24.
 */
public final class RemoteService {
    public static final ObjectMapper JSON = new ObjectMapper();

    private RemoteService() {
    }

    /** One request (a JSON body, or none for GET) answered with JSON. */
    public static JsonNode call(URI url, String method, Object body, HttpClientHandler handler, String... headers) {
        try {
            byte[] bytes = body == null ? null : JSON.writeValueAsBytes(body);
            Http.Response r = Http.exchange(url, method, bytes == null ? null : "application/json", bytes, handler, headers);
            check(r, url);
            return JSON.readTree(r.body);
        } catch (IOException e) {
            throw new Fail(24, "The service at " + url + " answered no JSON: " + e.getMessage(), e);
        }
    }

    /** Fails with the code the answer's status calls for. */
    public static void check(Http.Response r, URI url) {
        if (r.status / 100 == 2) return;
        String message = "HTTP " + r.status + " from " + url + ": " + new String(r.body, StandardCharsets.UTF_8);
        if (r.status == 401 || r.status == 403) throw new Fail(23, message);
        if (r.status == 429 || r.status == 503) throw new Fail(25, message);
        throw new Fail(24, message);
    }
}
