package engine.pdf2image;

import engine.Bridge;
import engine.Fail;
import engine.Obj;

/** Engine stand-in for com.obbetra.pdf2image.RenderPageAtResolution (type 2): stored Resolution in dpi. */
public final class RenderPageAtResolution {
    private RenderPageAtResolution() {
    }

    public static long newNative(double resolution) {
        return Bridge.handle(setResolution(new Obj(2), resolution));
    }

    public static boolean setResolutionNative(long handle, double value) {
        setResolution(Bridge.object(handle, Obj.class), value);
        return true;
    }

    private static Obj setResolution(Obj mapping, double value) {
        if (!(value > 0)) throw new Fail(3, "The resolution must be positive.");
        return mapping.set("Resolution", value);
    }
}
