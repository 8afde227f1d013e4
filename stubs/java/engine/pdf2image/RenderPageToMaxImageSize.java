package engine.pdf2image;

import engine.Bridge;
import engine.Fail;
import engine.Obj;

/** Engine stand-in for com.obbetra.pdf2image.RenderPageToMaxImageSize (type 3): stored Width and Height in pixels. */
public final class RenderPageToMaxImageSize {
    private RenderPageToMaxImageSize() {
    }

    public static long newNative(int width, int height) {
        Obj mapping = new Obj(3);
        set(mapping, "Width", width);
        return Bridge.handle(set(mapping, "Height", height));
    }

    public static boolean setWidthNative(long handle, int value) {
        set(Bridge.object(handle, Obj.class), "Width", value);
        return true;
    }

    public static boolean setHeightNative(long handle, int value) {
        set(Bridge.object(handle, Obj.class), "Height", value);
        return true;
    }

    private static Obj set(Obj mapping, String name, int value) {
        if (value < 1) throw new Fail(3, "The maximum image size must be positive.");
        return mapping.set(name, value);
    }
}
