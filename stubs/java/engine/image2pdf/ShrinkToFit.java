package engine.image2pdf;

/** Engine stand-in for com.obbetra.image2pdf.ShrinkToFit (type 3): see ImageMapping and Converter. */
public final class ShrinkToFit extends ImageMapping {
    private ShrinkToFit() {
    }

    public static long newNative() {
        return create(3);
    }
}
