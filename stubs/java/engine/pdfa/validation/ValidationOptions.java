package engine.pdfa.validation;

import engine.Bridge;
import engine.Obj;

/** Engine stand-in for com.obbetra.pdfa.validation.ValidationOptions: property Conformance (null: the claimed one). */
public final class ValidationOptions {
    private ValidationOptions() {
    }

    public static long newNative() {
        return Bridge.handle(new Obj(0));
    }

    public static boolean setConformanceNative(long handle, int value, boolean isNull) {
        Bridge.object(handle, Obj.class).set("Conformance", isNull ? null : Check.requirePdfA(value));
        return true;
    }
}
