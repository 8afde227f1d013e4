package engine.pdfa.conversion;

import engine.Bridge;
import engine.Obj;
import engine.pdfa.validation.Check;

/**
 * Engine stand-in for com.obbetra.pdfa.conversion.ConversionOptions: properties Conformance (null:
 * the analysis' target) and CopyMetadata (default true: the document information goes into the XMP).
 */
public final class ConversionOptions {
    private ConversionOptions() {
    }

    public static long newNative() {
        return Bridge.handle(new Obj(0).set("CopyMetadata", true));
    }

    public static boolean setConformanceNative(long handle, int value, boolean isNull) {
        Bridge.object(handle, Obj.class).set("Conformance", isNull ? null : Check.requirePdfA(value));
        return true;
    }
}
