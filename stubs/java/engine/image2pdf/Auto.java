package engine.image2pdf;

/** Engine stand-in for com.obbetra.image2pdf.Auto (type 1): see ImageMapping and Converter. */
public final class Auto extends ImageMapping {
    private Auto() {
    }

    public static long newNative() {
        return create(1);
    }
}
