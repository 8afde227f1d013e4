package engine.pdf2image;

/** Engine stand-in for com.obbetra.pdf2image.JpegImageOptions (type 6): see ImageOptions and Converter. */
public final class JpegImageOptions extends ImageOptions {
    private JpegImageOptions() {
    }

    public static long newNative() {
        return create(6);
    }
}
