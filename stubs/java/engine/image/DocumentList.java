package engine.image;

import engine.Bridge;

import java.util.ArrayList;

/** Engine stand-in for com.obbetra.image.DocumentList: a plain list (the generic fallback serves it). */
public final class DocumentList {
    private DocumentList() {
    }

    public static long newNative() {
        return Bridge.handle(new ArrayList<Document>());
    }
}
