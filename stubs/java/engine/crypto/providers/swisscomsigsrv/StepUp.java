package engine.crypto.providers.swisscomsigsrv;

import engine.Bridge;
import engine.Fail;
import engine.Obj;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Engine stand-in for com.obbetra.crypto.providers.swisscomsigsrv.StepUp: the MSISDN, message and
 * language of a step-up (stored properties) and its consent-required listeners, which a signature
 * raises with the consent URL the service answers.
 */
public class StepUp extends Obj {
    private final Map<Long, Object> listeners = new LinkedHashMap<>();
    private long nextContext = 1;

    StepUp(String msisdn, String message, String language) {
        super(0);
        set("MSISDN", msisdn);
        set("Message", message);
        set("Language", language);
    }

    public static long newNative(String msisdn, String message, String language) {
        return Bridge.handle(new StepUp(msisdn, message, language));
    }

    public static long addConsentRequiredHandlerNative(long handle, Object listener) {
        StepUp s = Bridge.object(handle, StepUp.class);
        synchronized (s.listeners) {
            s.listeners.put(s.nextContext, listener);
            return s.nextContext++;
        }
    }

    public static boolean removeConsentRequiredHandlerNative(long handle, long context) {
        StepUp s = Bridge.object(handle, StepUp.class);
        synchronized (s.listeners) {
            if (s.listeners.remove(context) == null) throw new Fail(5, "No such listener.");
        }
        return true;
    }

    /** Raises the consent-required event with the URL where the user gives consent. */
    void consentRequired(String url) {
        List<Object> all;
        synchronized (listeners) {
            all = new ArrayList<>(listeners.values());
        }
        for (Object l : all) {
            Bridge.callback(l, "consentRequiredHandler", url);
        }
    }
}
