package engine.pdf;

import engine.Bridge;
import engine.Obj;

/**
 * Engine stand-in for com.obbetra.pdf.MetadataSettings: stored properties Title, Author, Subject,
 * Keywords, Creator and Producer (null: keep the document's), applied by the shared save step.
 */
public final class MetadataSettings {
    private MetadataSettings() {
    }

    public static long newNative() {
        return Bridge.handle(new Obj(0));
    }
}
