package engine.documentassembly;

import engine.Bridge;
import engine.Obj;

/**
 * Engine stand-in for com.obbetra.documentassembly.PageCopyOptions: stored properties with copying
 * defaults (CopyStrategy COPY = 1, RemovalStrategy FLATTEN = 1 for signed signatures, which cannot
 * stay valid, NameConflictResolution MERGE = 1, NamedDestinationCopyStrategy COPY = 1).
 */
public final class PageCopyOptions {
    private PageCopyOptions() {
    }

    public static long newNative() {
        return Bridge.handle(defaults());
    }

    static Obj defaults() {
        return new Obj(0).set("Links", 1).set("FormFields", 1).set("SignedSignatures", 1)
                .set("UnsignedSignatures", 1).set("Annotations", 1).set("CopyOutlineItems", true)
                .set("CopyAssociatedFiles", true).set("CopyLogicalStructure", true)
                .set("FormFieldConflictResolution", 1).set("NamedDestinations", 1).set("OptimizeResources", true);
    }
}
