package engine.sign;

import engine.Obj;

/**
 * Engine stand-in for every com.obbetra.sign.SignatureConfiguration (type codes 1 globalsigndss,
 * 2 swisscomsigsrv, 3 pkcs11, 4 builtin). Stored properties (FieldName, Appearance, ...) as the
 * wrappers' natives name them; each provider makes the CMS signature its own way.
 */
public abstract class SignatureConfiguration extends Obj {
    protected SignatureConfiguration(int type) {
        super(type);
    }

    /** A detached CMS SignedData over content (the signed byte range). */
    public abstract byte[] sign(byte[] content) throws Exception;

    /** The bytes to reserve for the signature's contents. */
    public int estimatedSize() {
        return 32768;
    }
}
