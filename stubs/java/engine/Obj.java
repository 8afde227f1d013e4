package engine;

import java.util.HashMap;
import java.util.Map;

/**
 * Engine stand-in: an engine object with a type code (what the wrappers' getType natives answer)
 * and stored properties, keyed by the X of the wrappers' get/set&lt;X&gt;Native natives.
 */
public class Obj {
    public final int type;
    public final Map<String, Object> props = new HashMap<>();

    public Obj(int type) {
        this.type = type;
    }

    public Obj set(String key, Object value) {
        props.put(key, value);
        return this;
    }

    @SuppressWarnings("unchecked")
    public <T> T get(String key) {
        return (T) props.get(key);
    }

    public <T> T get(String key, T fallback) {
        T value = get(key);
        return value != null ? value : fallback;
    }
}
