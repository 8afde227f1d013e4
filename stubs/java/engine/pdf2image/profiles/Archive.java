package engine.pdf2image.profiles;

import engine.Bridge;
import engine.Fail;
import engine.Obj;

/**
 * Engine stand-in for com.obbetra.pdf2image.profiles.Archive (type 2): as Viewing, with TIFF LZW
 * image options at 300 dpi; only TIFF image options (JPEG, LZW, Flate) may be set.
 */
public final class Archive {
    private Archive() {
    }

    public static long newNative() {
        return Bridge.handle(Viewing.create(2, engine.pdf2image.TiffLzwImageOptions.newNative(), engine.pdf2image.RenderPageAtResolution.newNative(300)));
    }

    public static boolean setImageOptionsNative(long handle, long valueHandle, com.obbetra.pdf2image.ImageOptions value) {
        Obj options = Bridge.object(valueHandle, Obj.class);
        if (options.type < 2 || options.type > 4) throw new Fail(3, "The Archive profile writes TIFF: the image options must be TIFF options.");
        Bridge.object(handle, Obj.class).set("ImageOptions", options);
        return true;
    }
}
