package engine.crypto.providers.pkcs11;

import engine.Bridge;
import engine.Fail;
import engine.Obj;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Engine stand-in for com.obbetra.crypto.providers.pkcs11.Module: a PKCS#11 library loaded through
 * the JDK's SunPKCS11 binding. Its devices are the slots that hold an initialized token.
 */
public class Module extends Obj {
    private static final Set<String> loaded = ConcurrentHashMap.newKeySet();
    final String path;
    final P11 p11;

    Module(String path, P11 p11) {
        super(0);
        this.path = path;
        this.p11 = p11;
        set("EnableFullParallelization", false);
    }

    public static long loadNative(String library) {
        File file = new File(library);
        if (!file.isFile()) throw new Fail(5, "The library " + library + " is not found.");
        String path;
        try {
            path = file.getCanonicalPath();
        } catch (IOException e) {
            throw new Fail(4, e.getMessage(), e);
        }
        if (!loaded.add(path)) throw new Fail(22, "A module from " + library + " is already loaded.");
        try {
            return Bridge.handle(new Module(path, new P11(path)));
        } catch (RuntimeException e) {
            loaded.remove(path);
            throw e;
        }
    }

    public static Object getDevicesNative(long handle) {
        Module m = Bridge.object(handle, Module.class);
        List<Device> devices = new ArrayList<>();
        for (long slot : (long[]) m.p11.call("C_GetSlotList", true)) {
            Object info = m.p11.call("C_GetTokenInfo", slot);
            if (((Long) P11.field(info, "flags") & P11.CKF_TOKEN_INITIALIZED) != 0) {
                devices.add(new Device(m, slot, text(P11.field(info, "label")), text(P11.field(info, "manufacturerID"))));
            }
        }
        return devices;
    }

    /** A blank-padded PKCS#11 text field as a string. */
    static String text(Object chars) {
        return new String((char[]) chars).trim();
    }

    public static boolean close(long handle) {
        loaded.remove(Bridge.object(handle, Module.class).path);
        Bridge.release(handle);
        return true;
    }
}
