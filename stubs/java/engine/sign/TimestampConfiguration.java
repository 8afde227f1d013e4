package engine.sign;

import engine.Obj;

/**
 * Engine stand-in for every com.obbetra.sign.TimestampConfiguration (type codes as
 * SignatureConfiguration's). Each provider gets the RFC 3161 token its own way.
 */
public abstract class TimestampConfiguration extends Obj {
    protected TimestampConfiguration(int type) {
        super(type);
    }

    /** An RFC 3161 timestamp token (a CMS SignedData) over content (the byte range). */
    public abstract byte[] timestamp(byte[] content) throws Exception;

    public int estimatedSize() {
        return 32768;
    }
}
