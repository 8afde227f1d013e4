package engine.pdf2image;

import engine.Bridge;
import engine.Fail;
import engine.Obj;

/**
 * Engine stand-in for com.obbetra.pdf2image.ImageOptions (1 Fax, 2 TiffJpeg, 3 TiffLzw,
 * 4 TiffFlate, 5 Png, 6 Jpeg): stored properties Background and ColorSpace (1: white, RGB) and
 * JpegQuality (80), as each class has them. The JPEG classes' setJpegQualityNative is served here.
 */
public class ImageOptions {
    protected ImageOptions() {
    }

    static long create(int type) {
        Obj o = new Obj(type).set("ColorSpace", 1);
        if (type == 2 || type == 6) {
            o.set("JpegQuality", 80);
        } else {
            o.set("Background", 1);
        }
        return Bridge.handle(o);
    }

    public static boolean setJpegQualityNative(long handle, int value) {
        if (value < 1 || value > 100) throw new Fail(3, "The JPEG quality must be from 1 to 100.");
        Bridge.object(handle, Obj.class).set("JpegQuality", value);
        return true;
    }
}
