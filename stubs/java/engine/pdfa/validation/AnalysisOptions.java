package engine.pdfa.validation;

import engine.Bridge;
import engine.Obj;

/** Engine stand-in for com.obbetra.pdfa.validation.AnalysisOptions: property Conformance (null: the claimed one, else PDF/A-2b). */
public final class AnalysisOptions {
    private AnalysisOptions() {
    }

    public static long newNative() {
        return Bridge.handle(new Obj(0));
    }

    public static boolean setConformanceNative(long handle, int value, boolean isNull) {
        Bridge.object(handle, Obj.class).set("Conformance", isNull ? null : Check.requirePdfA(value));
        return true;
    }
}
