package engine.crypto.providers.pkcs11;

/**
 * Engine stand-in for com.obbetra.crypto.providers.pkcs11.TimestampConfiguration (type 3): tokens
 * from the timestamp authority at the session's TimestampUrl, read when the operation runs.
 */
public class TimestampConfiguration extends engine.sign.TimestampConfiguration {
    final Session session;

    TimestampConfiguration(Session session) {
        super(3);
        this.session = session;
    }

    @Override
    public byte[] timestamp(byte[] content) throws Exception {
        return fromAuthority(session.get("TimestampUrl"), content, null);
    }
}
