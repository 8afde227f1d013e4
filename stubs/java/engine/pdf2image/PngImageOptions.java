package engine.pdf2image;

/** Engine stand-in for com.obbetra.pdf2image.PngImageOptions (type 5): see ImageOptions and Converter. */
public final class PngImageOptions extends ImageOptions {
    private PngImageOptions() {
    }

    public static long newNative() {
        return create(5);
    }
}
