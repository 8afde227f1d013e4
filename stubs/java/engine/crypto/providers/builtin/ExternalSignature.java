package engine.crypto.providers.builtin;

import engine.Fail;

import org.bouncycastle.cms.CMSSignedData;

/**
 * Engine stand-in for the built-in provider's external signature (type 4): a CMS signature made
 * elsewhere (checked to be a CMS SignedData with BouncyCastle), which Signer.signPreparedSignature
 * writes into a prepared document's reserved contents.
 */
public class ExternalSignature extends engine.sign.SignatureConfiguration {
    private final byte[] cms;

    ExternalSignature(byte[] cms) {
        super(4);
        try {
            new CMSSignedData(cms);
        } catch (Exception e) {
            throw new Fail(3, "The bytes are no CMS signature: " + e.getMessage());
        }
        this.cms = cms.clone();
    }

    @Override
    public byte[] sign(byte[] content) {
        return cms.clone();
    }

    @Override
    public int estimatedSize() {
        return cms.length;
    }
}
