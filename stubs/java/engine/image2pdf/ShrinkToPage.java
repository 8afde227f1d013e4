package engine.image2pdf;

/** Engine stand-in for com.obbetra.image2pdf.ShrinkToPage (type 2): see ImageMapping and Converter. */
public final class ShrinkToPage extends ImageMapping {
    private ShrinkToPage() {
    }

    public static long newNative() {
        return create(2);
    }
}
