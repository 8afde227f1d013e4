package engine.documentassembly;

import engine.Bridge;
import engine.Obj;

/**
 * Engine stand-in for com.obbetra.documentassembly.DocumentCopyOptions: stored properties
 * CopyMetadata, CopyOutputIntent, CopyViewerSettings and CopyEmbeddedFiles, all copying by default.
 */
public final class DocumentCopyOptions {
    private DocumentCopyOptions() {
    }

    public static long newNative() {
        return Bridge.handle(defaults());
    }

    static Obj defaults() {
        return new Obj(0).set("CopyMetadata", true).set("CopyOutputIntent", true)
                .set("CopyViewerSettings", true).set("CopyEmbeddedFiles", true);
    }
}
