package engine.image;

import java.util.List;

/** Engine stand-in for com.obbetra.image.MultiPageDocument: its frames as a read-only list. */
public final class MultiPageDocument {
    private MultiPageDocument() {
    }

    public static List<Page> getPagesNative(long handle) {
        return Document.of(handle).pages;
    }
}
