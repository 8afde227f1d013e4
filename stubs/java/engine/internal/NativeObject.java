package engine.internal;

/**
 * Engine stand-in for com.obbetra.internal.NativeObject: engine objects live as long as the handle
 * table keeps them, so a reference is only checked.
 */
public final class NativeObject {
    private NativeObject() {
    }

    public static void addRefNative(long handle) {
        engine.Bridge.object(handle);
    }
}
