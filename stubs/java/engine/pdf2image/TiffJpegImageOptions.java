package engine.pdf2image;

/** Engine stand-in for com.obbetra.pdf2image.TiffJpegImageOptions (type 2): see ImageOptions and Converter. */
public final class TiffJpegImageOptions extends ImageOptions {
    private TiffJpegImageOptions() {
    }

    public static long newNative() {
        return create(2);
    }
}
