package engine;

import java.util.ArrayList;

/** Engine stand-in for com.obbetra.StringList: a plain list (the generic fallback serves it). */
public final class StringList {
    private StringList() {
    }

    public static long newNative() {
        return Bridge.handle(new ArrayList<String>());
    }
}
