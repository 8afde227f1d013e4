package engine.sign;

import engine.Bridge;
import engine.Obj;

/**
 * Engine stand-in for com.obbetra.sign.OutputOptions (type 1 of pdf.OutputOptions): stored
 * properties Encryption, MetadataSettings, RemoveSignatures (SignatureRemoval, default NONE) and
 * AddValidationInformation (default NONE).
 */
public final class OutputOptions {
    private OutputOptions() {
    }

    public static long newNative() {
        return Bridge.handle(new Obj(1).set("RemoveSignatures", 1).set("AddValidationInformation", 1));
    }
}
