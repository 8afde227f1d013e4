package engine.crypto.providers.swisscomsigsrv;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import engine.Bridge;
import engine.Fail;
import engine.Http;
import engine.HttpClientHandler;
import engine.Obj;
import engine.crypto.providers.RemoteService;

import java.net.URI;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.UUID;

/**
 * Engine stand-in for com.obbetra.crypto.providers.swisscomsigsrv.Session (type 2): the client of
 * the Swisscom Signing Service's JSON API (POST AIS-Server/rs/v1.0/sign and .../pending under the
 * session's URL) over engine.Http with the session's HttpClientHandler. The service signs the
 * document hash it is sent and answers the CMS signature or an RFC 3161 timestamp token.
 */
public class Session extends Obj {
    static final String SUCCESS = "urn:oasis:names:tc:dss:1.0:resultmajor:Success";
    static final String PENDING = "urn:oasis:names:tc:dss:1.0:profiles:asynchronousprocessing:resultmajor:Pending";
    static final String PROFILE = "http://ais.swisscom.ch/1.1";
    final URI url;
    final HttpClientHandler handler;

    Session(URI url, HttpClientHandler handler) {
        super(2);
        this.url = url;
        this.handler = handler;
    }

    public static long newNative(String url, long handlerHandle, com.obbetra.HttpClientHandler h) {
        Session s = new Session(URI.create(url), Bridge.object(handlerHandle, HttpClientHandler.class));
        // connects: the TLS handshake with the handler's settings; a refused client fails with code 23
        RemoteService.check(Http.exchange(s.url, "GET", null, null, s.handler, null), s.url);
        return Bridge.handle(s);
    }

    public static Object createSignatureForStaticIdentityNative(long handle, String identity, String name) {
        return new SignatureConfiguration(Bridge.object(handle, Session.class), identity, name, null, null);
    }

    public static Object createSignatureForOnDemandIdentityNative(long handle, String identity, String distinguishedName, long stepUpHandle,
            com.obbetra.crypto.providers.swisscomsigsrv.StepUp stepUp) {
        return new SignatureConfiguration(Bridge.object(handle, Session.class), identity, null, distinguishedName,
                Bridge.optional(stepUpHandle, StepUp.class));
    }

    public static Object createTimestampNative(long handle, String identity) {
        return new TimestampConfiguration(Bridge.object(handle, Session.class), identity);
    }

    /** A SignRequest for identity over the SHA-256 hash of content, of signature type type. */
    ObjectNode request(String identity, String type, byte[] content) throws Exception {
        ObjectNode request = RemoteService.JSON.createObjectNode();
        ObjectNode sign = request.putObject("SignRequest").put("@RequestID", UUID.randomUUID().toString()).put("@Profile", PROFILE);
        ObjectNode inputs = sign.putObject("OptionalInputs");
        inputs.putObject("ClaimedIdentity").put("Name", identity);
        inputs.put("SignatureType", type);
        ObjectNode hash = sign.putObject("InputDocuments").putObject("DocumentHash");
        hash.putObject("dsig.DigestMethod").put("@Algorithm", "http://www.w3.org/2001/04/xmlenc#sha256");
        hash.put("dsig.DigestValue", Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-256").digest(content)));
        return request;
    }

    /** A PendingRequest for the answer of the request responseId. */
    ObjectNode pending(String identity, String responseId) {
        ObjectNode request = RemoteService.JSON.createObjectNode();
        ObjectNode inputs = request.putObject("async.PendingRequest").put("@Profile", PROFILE).putObject("OptionalInputs");
        inputs.putObject("ClaimedIdentity").put("Name", identity);
        inputs.put("async.ResponseID", responseId);
        return request;
    }

    /** Sends a request to the operation (sign, pending) and answers its SignResponse. */
    JsonNode send(String operation, JsonNode request) {
        URI endpoint = URI.create(url.toString().replaceAll("/+$", "") + "/AIS-Server/rs/v1.0/" + operation);
        JsonNode response = RemoteService.call(endpoint, "POST", request, handler, "Accept", "application/json").path("SignResponse");
        String major = response.path("Result").path("ResultMajor").asText();
        if (!major.equals(SUCCESS) && !major.equals(PENDING)) {
            throw new Fail(24, "The signing service refused the request: " + major + " " + response.path("Result").path("ResultMinor").asText()
                    + " " + response.path("Result").path("ResultMessage").path("$").asText());
        }
        return response;
    }
}
