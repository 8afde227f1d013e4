package engine.signaturevalidation.profiles;

import com.obbetra.signaturevalidation.DataSource;
import com.obbetra.signaturevalidation.TimeSource;

import engine.Bridge;
import engine.Obj;

/**
 * Engine stand-in for com.obbetra.signaturevalidation.profiles.Default: the profile (type 1) with
 * the validation options and trust constraints it owns, as stored properties. By default the time
 * comes from time-stamps, revocation data from the signature, the document and a download, and
 * trust from the custom trust list and the system's trust store.
 */
public final class Default {
    private Default() {
    }

    public static long newNative() {
        int trust = DataSource.CUSTOM_TRUST_LIST.getFlag() | DataSource.SYSTEM.getFlag();
        Obj options = new Obj(0)
                .set("TimeSource", TimeSource.PROOF_OF_EXISTENCE.getFlag() | TimeSource.EXPIRED_TIME_STAMP.getFlag())
                .set("RevocationInformationSources", DataSource.EMBED_IN_SIGNATURE.getFlag() | DataSource.EMBED_IN_DOCUMENT.getFlag()
                        | DataSource.DOWNLOAD.getFlag());
        return Bridge.handle(new Obj(1).set("ValidationOptions", options)
                .set("SigningCertTrustConstraints", new Obj(0).set("TrustSources", trust))
                .set("TimeStampTrustConstraints", new Obj(0).set("TrustSources", trust)));
    }
}
