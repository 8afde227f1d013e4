package engine.image;

/** Engine stand-in for com.obbetra.image.SinglePageDocument: its one frame. */
public final class SinglePageDocument {
    private SinglePageDocument() {
    }

    public static Page getPageNative(long handle) {
        return Document.of(handle).pages.get(0);
    }
}
