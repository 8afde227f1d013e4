package engine.signaturevalidation;

import com.obbetra.signaturevalidation.SignatureSelector;

import engine.Bridge;
import engine.Fail;
import engine.Obj;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Engine stand-in for com.obbetra.signaturevalidation.Validator: takes the document's signed
 * fields (engine.pdf.Document's signature fields), checks each one (see Validation) and answers the results, raising a constraint event
 * for every check through the registered listeners.
 */
public class Validator extends Obj {
    final Map<Long, Object> listeners = new LinkedHashMap<>();
    private long nextContext = 1;

    public Validator() {
        super(0);
    }

    public static long newNative() {
        return Bridge.handle(new Validator());
    }

    public static long addConstraintHandlerNative(long handle, Object listener) {
        Validator v = Bridge.object(handle, Validator.class);
        long context = v.nextContext++;
        v.listeners.put(context, listener);
        return context;
    }

    public static boolean removeConstraintHandlerNative(long handle, long context) {
        if (Bridge.object(handle, Validator.class).listeners.remove(context) == null) throw new Fail(5, "No such listener.");
        return true;
    }

    public static Object validateNative(long handle, long documentHandle, com.obbetra.pdf.Document document, long profileHandle,
            com.obbetra.signaturevalidation.profiles.Profile profile, int selector) {
        Bridge.requireLicense();
        Validator v = Bridge.object(handle, Validator.class);
        engine.pdf.Document doc = engine.pdf.Document.of(documentHandle);
        Validation validation = new Validation(v, doc, Bridge.object(profileHandle, Obj.class));
        List<engine.pdf.SignatureField> fields = new ArrayList<>();
        for (engine.pdf.SignatureField f : doc.signatureFields()) {
            if (f.signature != null) fields.add(f);
        }
        // signing order: by where the signed byte range ends
        fields.sort(Comparator.comparingLong(f -> end(f.signature.getByteRange())));
        if (SignatureSelector.fromValue(selector) == SignatureSelector.LATEST && fields.size() > 1) {
            fields = fields.subList(fields.size() - 1, fields.size());
        }
        List<Object> results = new ArrayList<>();
        for (engine.pdf.SignatureField f : fields) {
            results.add(validation.validate(f));
        }
        return results;
    }

    private static long end(int[] range) {
        return range.length < 4 ? 0 : (long) range[2] + range[3];
    }
}
