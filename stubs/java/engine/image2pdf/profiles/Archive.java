package engine.image2pdf.profiles;

import engine.Bridge;

/**
 * Engine stand-in for com.obbetra.image2pdf.profiles.Archive (type 2): as Default; the converter
 * makes its output PDF/A-2b (XMP identification, sRGB output intent).
 */
public final class Archive {
    private Archive() {
    }

    public static long newNative() {
        return Bridge.handle(Default.create(2));
    }
}
