package engine.crypto.providers.builtin;

import engine.Obj;

/**
 * Engine stand-in for com.obbetra.crypto.providers.builtin.TimestampConfiguration (type 4): tokens
 * from the timestamp authority at the provider's TimestampUrl, read when the operation runs.
 */
public class TimestampConfiguration extends engine.sign.TimestampConfiguration {
    final Obj provider;

    TimestampConfiguration(Obj provider) {
        super(4);
        this.provider = provider;
    }

    @Override
    public byte[] timestamp(byte[] content) throws Exception {
        return fromAuthority(provider.get("TimestampUrl"), content, null);
    }
}
