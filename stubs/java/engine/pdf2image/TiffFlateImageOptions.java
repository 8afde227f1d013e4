package engine.pdf2image;

/** Engine stand-in for com.obbetra.pdf2image.TiffFlateImageOptions (type 4): see ImageOptions and Converter. */
public final class TiffFlateImageOptions extends ImageOptions {
    private TiffFlateImageOptions() {
    }

    public static long newNative() {
        return create(4);
    }
}
