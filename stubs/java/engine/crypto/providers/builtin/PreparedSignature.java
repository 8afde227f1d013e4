package engine.crypto.providers.builtin;

import engine.Fail;

/**
 * Engine stand-in for the built-in provider's prepared signature (type 4): the contents' size,
 * SubFilter (format) and Name to reserve with Signer.addPreparedSignature; it makes no signature.
 */
public class PreparedSignature extends engine.sign.SignatureConfiguration {
    private final int size;
    private final String format;
    private final String name;

    PreparedSignature(int size, String format, String name) {
        super(4);
        this.size = size;
        this.format = format;
        this.name = name;
    }

    @Override
    public byte[] sign(byte[] content) {
        throw new Fail(3, "A prepared signature is signed externally: use addPreparedSignature, then readExternalSignature.");
    }

    @Override
    public int estimatedSize() {
        return size;
    }

    @Override
    public String subFilter() {
        return format;
    }

    @Override
    public String signerName() {
        return name;
    }
}
