package engine;

import java.util.LinkedHashMap;

/** Engine stand-in for com.obbetra.MetadataDictionary: an ordered map (the generic fallback serves it). */
public final class MetadataDictionary {
    private MetadataDictionary() {
    }

    public static long newNative() {
        return Bridge.handle(new LinkedHashMap<String, String>());
    }
}
