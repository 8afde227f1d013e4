package engine.pdf2image;

/** Engine stand-in for com.obbetra.pdf2image.TiffLzwImageOptions (type 3): see ImageOptions and Converter. */
public final class TiffLzwImageOptions extends ImageOptions {
    private TiffLzwImageOptions() {
    }

    public static long newNative() {
        return create(3);
    }
}
