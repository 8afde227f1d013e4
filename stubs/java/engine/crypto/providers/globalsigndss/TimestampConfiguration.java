package engine.crypto.providers.globalsigndss;

import java.security.MessageDigest;
import java.util.Base64;
import java.util.HexFormat;

/**
 * Engine stand-in for com.obbetra.crypto.providers.globalsigndss.TimestampConfiguration (type 1):
 * the service answers an RFC 3161 token over the hash (GET v2/timestamp/HASH).
 */
public class TimestampConfiguration extends engine.sign.TimestampConfiguration {
    final Session session;

    TimestampConfiguration(Session session) {
        super(1);
        this.session = session;
    }

    @Override
    public byte[] timestamp(byte[] content) throws Exception {
        String hash = HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(content));
        return Base64.getDecoder().decode(session.get("timestamp/" + hash, "GET", null).path("token").asText());
    }
}
