/*
 * Sign requests go through sign(), which parks a request under a random UUID in pending when it
 * carries a step-up phone and names a registered on-demand identity; otherwise signNow() answers
 * at once. The consent path marks an ID in consented only while it is still pending, and the
 * pending endpoint answers Pending until that mark exists, then removes both entries and runs
 * signNow() on the stored request. signNow() refuses any hash that is not 32 bytes and returns a
 * timestamp token for RFC 3161 requests without checking the identity. For other requests it uses
 * an on-demand identity when the on-demand profile is named, with a certificate valid for 600
 * seconds, or a static identity when it is not, and answers RequesterError for a name of the other
 * kind.
 */
package servers;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bouncycastle.asn1.x500.X500Name;

/**
 * Replacement for the Swisscom Signing Service (All-in Signing Service), the subset of its JSON
 * API that crypto.providers.swisscomsigsrv uses, over HTTPS with client authentication:
 * POST /AIS-Server/rs/v1.0/sign (a CMS signature, urn:ietf:rfc:3369, or an RFC 3161 timestamp
 * over the document hash sent) and POST /AIS-Server/rs/v1.0/pending (the answer of a request that
 * waits for the user's consent). A static identity signs with the key the test gives; an on-demand
 * identity gets a short-lived certificate for the requested distinguished name, issued by the
 * test's CA for a key this service makes. With a step-up (sc.StepUpAuthorisation) the request stays
 * pending until its consent URL (GET /consent/ID, no client certificate needed) has been opened.
 */
public class SwisscomSigningService extends TlsService {
    static final String SUCCESS = "urn:oasis:names:tc:dss:1.0:resultmajor:Success";
    static final String PENDING = "urn:oasis:names:tc:dss:1.0:profiles:asynchronousprocessing:resultmajor:Pending";
    static final String REQUESTER_ERROR = "urn:oasis:names:tc:dss:1.0:resultmajor:RequesterError";
    static final String ON_DEMAND = "http://ais.swisscom.ch/1.0/profiles/ondemandcertificate";

    private record Identity(PrivateKey key, List<X509Certificate> chain) {
    }

    private final Map<String, Identity> staticIdentities = new ConcurrentHashMap<>();
    private final Set<String> onDemandIdentities = ConcurrentHashMap.newKeySet();
    private final Map<String, JsonNode> pending = new ConcurrentHashMap<>();
    private final Set<String> consented = ConcurrentHashMap.newKeySet();

    public SwisscomSigningService(PrivateKey caKey, X509Certificate ca, X509Certificate clientCa) throws Exception {
        super(caKey, ca, clientCa);
    }

    /** A static identity (claimed identity name) that signs with key; chain starts with its certificate. */
    public void addStaticIdentity(String name, PrivateKey key, X509Certificate... chain) {
        staticIdentities.put(name, new Identity(key, List.of(chain)));
    }

    /** An identity for which the service issues on-demand certificates. */
    public void addOnDemandIdentity(String name) {
        onDemandIdentities.add(name);
    }

    @Override
    protected boolean open(String path) {
        return path.startsWith("/consent/");
    }

    @Override
    protected void handle(HttpExchange x, String path, byte[] body) throws Exception {
        if (path.startsWith("/consent/")) {
            String id = path.substring("/consent/".length());
            if (pending.containsKey(id)) consented.add(id);
            answer(x, 200, "text/plain", "Consent given.".getBytes(StandardCharsets.UTF_8));
        } else if (path.equals("/AIS-Server/rs/v1.0/sign")) {
            json(x, 200, sign(JSON.readTree(body).path("SignRequest")));
        } else if (path.equals("/AIS-Server/rs/v1.0/pending")) {
            String id = JSON.readTree(body).path("async.PendingRequest").path("OptionalInputs").path("async.ResponseID").asText();
            JsonNode request = pending.get(id);
            if (request == null) {
                json(x, 200, result(REQUESTER_ERROR, "No pending request " + id + "."));
                return;
            }
            if (!consented.remove(id)) {
                json(x, 200, result(PENDING, null));
                return;
            }
            pending.remove(id);
            json(x, 200, signNow(request));
        } else if (path.equals("/")) {
            answer(x, 200, "text/plain", "Signing service".getBytes(StandardCharsets.UTF_8));
        } else {
            answer(x, 404, "text/plain", new byte[0]);
        }
    }

    private ObjectNode sign(JsonNode request) throws Exception {
        JsonNode inputs = request.path("OptionalInputs");
        JsonNode phone = inputs.path("sc.CertificateRequest").path("sc.StepUpAuthorisation").path("sc.Phone");
        if (!phone.isMissingNode() && onDemandIdentities.contains(inputs.path("ClaimedIdentity").path("Name").asText())) {
            String id = UUID.randomUUID().toString();
            pending.put(id, request);
            ObjectNode answer = result(PENDING, null);
            ObjectNode outputs = ((ObjectNode) answer.path("SignResponse")).putObject("OptionalOutputs");
            outputs.put("async.ResponseID", id);
            outputs.putObject("sc.StepUpAuthorisationInfo").putObject("sc.Result").put("sc.ConsentURL", url() + "/consent/" + id);
            return answer;
        }
        return signNow(request);
    }

    private ObjectNode signNow(JsonNode request) throws Exception {
        JsonNode inputs = request.path("OptionalInputs");
        String identity = inputs.path("ClaimedIdentity").path("Name").asText();
        byte[] hash = Base64.getDecoder().decode(request.path("InputDocuments").path("DocumentHash").path("dsig.DigestValue").asText());
        if (hash.length != 32) return result(REQUESTER_ERROR, "A SHA-256 document hash is expected.");
        ObjectNode answer = result(SUCCESS, null);
        ObjectNode signature = ((ObjectNode) answer.path("SignResponse")).putObject("SignatureObject");
        if (inputs.path("SignatureType").asText().equals("urn:ietf:rfc:3161")) {
            signature.putObject("Timestamp").put("RFC3161TimeStampToken", Base64.getEncoder().encodeToString(stamp(hash)));
            return answer;
        }
        PrivateKey key;
        List<X509Certificate> chain;
        boolean onDemand = inputs.path("AdditionalProfile").toString().contains(ON_DEMAND);
        if (onDemand && onDemandIdentities.contains(identity)) {
            KeyPair keys = keys();
            String dn = inputs.path("sc.CertificateRequest").path("sc.DistinguishedName").asText();
            key = keys.getPrivate();
            chain = List.of(issue(new X500Name(dn), keys.getPublic(), 600, null), ca);
        } else if (!onDemand && staticIdentities.containsKey(identity)) {
            key = staticIdentities.get(identity).key();
            chain = staticIdentities.get(identity).chain();
        } else {
            return result(REQUESTER_ERROR, "Unknown claimed identity " + identity + ".");
        }
        signature.putObject("Base64Signature").put("@Type", "urn:ietf:rfc:3369").put("$", Base64.getEncoder().encodeToString(cms(hash, key, chain)));
        return answer;
    }

    private static ObjectNode result(String major, String message) {
        ObjectNode answer = JSON.createObjectNode();
        ObjectNode result = answer.putObject("SignResponse").putObject("Result");
        result.put("ResultMajor", major);
        if (message != null) result.putObject("ResultMessage").put("$", message);
        return answer;
    }
}
