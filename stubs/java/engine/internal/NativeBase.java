package engine.internal;

/**
 * Engine stand-in for com.obbetra.internal.NativeBase's natives (the last error is kept by
 * engine.Bridge).
 */
public final class NativeBase {
    private NativeBase() {
    }

    public static void initialize() {
    }

    public static void uninitialize() {
    }

    public static void setLastErrorNative(int errorCode, String errorMessage) {
        engine.Bridge.setLastError(errorCode, errorMessage);
    }
}
