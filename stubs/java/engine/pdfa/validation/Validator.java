package engine.pdfa.validation;

import engine.Bridge;
import engine.Fail;
import engine.Obj;
import engine.pdf.Document;

import com.obbetra.pdfa.validation.ErrorCategory;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Engine stand-in for com.obbetra.pdfa.validation.Validator: validate and analyse with the
 * validation core (Check, on veraPDF); each finding of validate reaches the registered listeners.
 */
public final class Validator extends Obj {
    private final Map<Long, Object> listeners = new LinkedHashMap<>();
    private long nextContext = 1;

    private Validator() {
        super(0);
    }

    /** An analysis: tied to the document it was made for (the converter checks it). */
    public static final class Analysis extends Obj {
        public final Document document;
        public final Check.Report report;

        Analysis(Document document, Check.Report report) {
            super(0);
            this.document = document;
            this.report = report;
        }
    }

    public static long newNative() {
        return Bridge.handle(new Validator());
    }

    public static long addErrorHandlerNative(long handle, Object handler) {
        Validator v = Bridge.object(handle, Validator.class);
        v.listeners.put(v.nextContext, handler);
        return v.nextContext++;
    }

    public static boolean removeErrorHandlerNative(long handle, long context) {
        if (Bridge.object(handle, Validator.class).listeners.remove(context) == null) throw new Fail(5, "No such listener.");
        return true;
    }

    public static long validateNative(long handle, long documentHandle, com.obbetra.pdf.Document document, long optionsHandle,
            com.obbetra.pdfa.validation.ValidationOptions options) {
        Bridge.requireLicense();
        Validator v = Bridge.object(handle, Validator.class);
        Document d = Document.of(documentHandle);
        Obj o = Bridge.optional(optionsHandle, Obj.class);
        Check.Report report = Check.check(d.bytes, d.pd, o == null ? null : o.get("Conformance"));
        for (Check.Finding f : report.findings) {
            for (Object listener : v.listeners.values().toArray()) {
                Bridge.callback(listener, "errorHandler", "", f.message, ErrorCategory.fromValue(f.category), f.context, f.page, f.objectNo);
            }
        }
        return Bridge.handle(new Obj(0).set("Conformance", report.conformance).set("IsConforming", report.conforming));
    }

    public static long analyzeNative(long handle, long documentHandle, com.obbetra.pdf.Document document, long optionsHandle,
            com.obbetra.pdfa.validation.AnalysisOptions options) {
        Bridge.requireLicense();
        Bridge.object(handle, Validator.class);
        Document d = Document.of(documentHandle);
        Obj o = Bridge.optional(optionsHandle, Obj.class);
        Integer target = o == null ? null : o.get("Conformance");
        if (target == null) target = Check.claimed(d.pd);
        if (target == null) target = 5889; // PDF/A-2b
        Check.Report report = Check.check(d.bytes, d.pd, target);
        return Bridge.handle(new Analysis(d, report).set("Conformance", target).set("RecommendedConformance", target)
                .set("IsConforming", report.conforming).set("IsConversionRecommended", !report.conforming));
    }
}
