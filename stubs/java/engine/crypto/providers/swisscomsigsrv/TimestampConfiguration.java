package engine.crypto.providers.swisscomsigsrv;

import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Base64;

/**
 * Engine stand-in for com.obbetra.crypto.providers.swisscomsigsrv.TimestampConfiguration (type 2):
 * the Swisscom Signing Service answers an RFC 3161 timestamp token over the document hash.
 */
public class TimestampConfiguration extends engine.sign.TimestampConfiguration {
    final Session session;
    final String identity;

    TimestampConfiguration(Session session, String identity) {
        super(2);
        this.session = session;
        this.identity = identity;
    }

    @Override
    public byte[] timestamp(byte[] content) throws Exception {
        ObjectNode request = session.request(identity, "urn:ietf:rfc:3161", content);
        ((ObjectNode) request.path("SignRequest").path("OptionalInputs"))
                .putArray("AdditionalProfile").add("urn:oasis:names:tc:dss:1.0:profiles:timestamping");
        return Base64.getDecoder().decode(session.send("sign", request).path("SignatureObject").path("Timestamp").path("RFC3161TimeStampToken").asText());
    }
}
