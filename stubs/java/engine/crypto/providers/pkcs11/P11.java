package engine.crypto.providers.pkcs11;

import engine.Fail;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Engine stand-in: the calls into a PKCS#11 module, made through the JDK's SunPKCS11 binding of the
 * PKCS#11 API (sun.security.pkcs11.wrapper, reached by reflection: the JVM must run with
 * --add-exports jdk.crypto.cryptoki/sun.security.pkcs11.wrapper=ALL-UNNAMED). A failing call fails
 * with code 4 and the module's CKR_ code in the message, unless its caller maps the code.
 */
final class P11 {
    static final long CKA_CLASS = 0, CKA_LABEL = 3, CKA_VALUE = 0x11, CKA_KEY_TYPE = 0x100, CKA_ID = 0x102;
    static final long CKO_CERTIFICATE = 1, CKO_PRIVATE_KEY = 3, CKK_RSA = 0;
    static final long CKF_TOKEN_INITIALIZED = 0x400, CKF_SERIAL_SESSION = 4, CKU_USER = 1, CKM_SHA256_RSA_PKCS = 0x40;
    static final long CKR_PIN_INCORRECT = 0xA0, CKR_PIN_LOCKED = 0xA4, CKR_USER_ALREADY_LOGGED_IN = 0x100;
    private static final String WRAPPER = "sun.security.pkcs11.wrapper.";

    /** A failed PKCS#11 call with its CKR_ return value. */
    static final class Error extends Fail {
        final long ckr;

        Error(String function, long ckr) {
            super(4, "The PKCS#11 module failed in " + function + ": CKR 0x" + Long.toHexString(ckr) + ".");
            this.ckr = ckr;
        }
    }

    private final Object module;

    /** Loads and initializes the PKCS#11 library (the JDK keeps one instance per library path). */
    P11(String library) {
        try {
            Class<?> args = Class.forName(WRAPPER + "CK_C_INITIALIZE_ARGS");
            module = type("PKCS11").getMethod("getInstance", String.class, String.class, args, boolean.class)
                    .invoke(null, library, "C_GetFunctionList", null, false);
        } catch (InvocationTargetException e) {
            throw new Fail(3, "The library " + library + " is no PKCS#11 module: " + e.getCause().getMessage(), e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new Fail(1, "The JDK's PKCS#11 binding cannot be reached: " + e, e);
        }
    }

    private static Class<?> type(String name) throws ClassNotFoundException {
        return Class.forName(WRAPPER + name);
    }

    /** Calls the PKCS#11 function of that name (C_...) with the arguments. */
    Object call(String function, Object... args) {
        try {
            for (Method m : type("PKCS11").getMethods()) {
                if (m.getName().equals(function) && m.getParameterCount() == args.length) return m.invoke(module, args);
            }
            throw new NoSuchMethodException(function);
        } catch (InvocationTargetException e) {
            Throwable t = e.getCause();
            if (t.getClass().getName().equals(WRAPPER + "PKCS11Exception")) {
                try {
                    throw new Error(function, (Long) t.getClass().getMethod("getErrorCode").invoke(t));
                } catch (ReflectiveOperationException r) {
                    throw new Fail(4, t.getMessage(), t);
                }
            }
            throw new Fail(4, "The PKCS#11 call " + function + " failed: " + t, t);
        } catch (ReflectiveOperationException e) {
            throw new Fail(1, "The JDK's PKCS#11 binding cannot be reached: " + e, e);
        }
    }

    /** A template of attributes: type, value pairs (a null value asks for the attribute). */
    static Object template(Object... typeValues) {
        try {
            Class<?> c = type("CK_ATTRIBUTE");
            Object array = Array.newInstance(c, typeValues.length / 2);
            for (int i = 0; i < typeValues.length; i += 2) {
                Object v = typeValues[i + 1];
                Object a = v == null ? c.getConstructor(long.class).newInstance(typeValues[i])
                        : v instanceof Long ? c.getConstructor(long.class, long.class).newInstance(typeValues[i], v)
                        : c.getConstructor(long.class, Object.class).newInstance(typeValues[i], v);
                Array.set(array, i / 2, a);
            }
            return array;
        } catch (ReflectiveOperationException e) {
            throw new Fail(1, "The JDK's PKCS#11 binding cannot be reached: " + e, e);
        }
    }

    /** The handles of the objects in the session that match the template's type, value pairs. */
    long[] find(long session, Object... typeValues) {
        call("C_FindObjectsInit", session, template(typeValues));
        List<Long> found = new ArrayList<>();
        try {
            for (long[] part; (part = (long[]) call("C_FindObjects", session, 64L)).length > 0;) {
                for (long h : part) found.add(h);
            }
        } finally {
            call("C_FindObjectsFinal", session);
        }
        return found.stream().mapToLong(Long::longValue).toArray();
    }

    /** The values of an object's attributes (byte[], char[], Long ...; null where absent). */
    Object[] attributes(long session, long object, long... types) {
        Object[] pairs = new Object[types.length * 2];
        for (int i = 0; i < types.length; i++) pairs[2 * i] = types[i];
        Object template = template(pairs);
        call("C_GetAttributeValue", session, object, template);
        Object[] values = new Object[types.length];
        try {
            for (int i = 0; i < types.length; i++) values[i] = Array.get(template, i).getClass().getField("pValue").get(Array.get(template, i));
        } catch (ReflectiveOperationException e) {
            throw new Fail(1, "The JDK's PKCS#11 binding cannot be reached: " + e, e);
        }
        return values;
    }

    /** A public field of a structure the binding answers (CK_TOKEN_INFO ...). */
    static Object field(Object structure, String name) {
        try {
            return structure.getClass().getField(name).get(structure);
        } catch (ReflectiveOperationException e) {
            throw new Fail(1, "The JDK's PKCS#11 binding cannot be reached: " + e, e);
        }
    }

    /** Signs data with the key in the token: the mechanism hashes and signs inside the module. */
    byte[] sign(long session, long key, long mechanism, byte[] data) {
        try {
            Object m = type("CK_MECHANISM").getConstructor(long.class).newInstance(mechanism);
            call("C_SignInit", session, m, key);
            return (byte[]) call("C_Sign", session, data);
        } catch (ReflectiveOperationException e) {
            throw new Fail(1, "The JDK's PKCS#11 binding cannot be reached: " + e, e);
        }
    }
}
