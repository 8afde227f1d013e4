package engine.image2pdf;

/** Engine stand-in for com.obbetra.image2pdf.ShrinkToPortrait (type 4): see ImageMapping and Converter. */
public final class ShrinkToPortrait extends ImageMapping {
    private ShrinkToPortrait() {
    }

    public static long newNative() {
        return create(4);
    }
}
