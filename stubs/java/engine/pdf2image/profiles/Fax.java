package engine.pdf2image.profiles;

import engine.Bridge;
import engine.Obj;

/**
 * Engine stand-in for com.obbetra.pdf2image.profiles.Fax (type 1): stored FaxImageOptions
 * (VerticalResolution 1: standard, Compression 1: G3), a RenderPageAsFax mapping and ContentOptions.
 */
public final class Fax {
    private Fax() {
    }

    public static long newNative() {
        Obj options = new Obj(1).set("VerticalResolution", 1).set("Compression", 1);
        return Bridge.handle(Viewing.create(1, Bridge.handle(options), Bridge.handle(new Obj(1))));
    }
}
