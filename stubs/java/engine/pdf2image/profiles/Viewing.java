package engine.pdf2image.profiles;

import engine.Bridge;
import engine.Fail;
import engine.Obj;

/**
 * Engine stand-in for com.obbetra.pdf2image.profiles.Viewing (type 3): stored ImageOptions (PNG),
 * ImageSectionMapping (150 dpi) and ContentOptions (Annotations: 1, show annotations). Any image
 * options but the fax profile's may be set.
 */
public final class Viewing {
    private Viewing() {
    }

    public static long newNative() {
        return Bridge.handle(create(3, engine.pdf2image.PngImageOptions.newNative(), engine.pdf2image.RenderPageAtResolution.newNative(150)));
    }

    static Obj create(int type, long imageOptions, long mapping) {
        return new Obj(type).set("ImageOptions", Bridge.object(imageOptions)).set("ImageSectionMapping", Bridge.object(mapping))
                .set("ContentOptions", new Obj(0).set("Annotations", 1));
    }

    public static boolean setImageOptionsNative(long handle, long valueHandle, com.obbetra.pdf2image.ImageOptions value) {
        Obj options = Bridge.object(valueHandle, Obj.class);
        if (options.type == 1) throw new Fail(3, "Fax image options belong to the Fax profile.");
        Bridge.object(handle, Obj.class).set("ImageOptions", options);
        return true;
    }
}
