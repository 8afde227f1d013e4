package engine.crypto.providers.pkcs11;

import engine.Bridge;
import engine.Fail;

import java.util.List;

/**
 * Engine stand-in for com.obbetra.crypto.providers.pkcs11.DeviceList: the list of a module's
 * devices (size and get are served as a plain list).
 */
public final class DeviceList {
    private DeviceList() {
    }

    public static Object getSingleNative(long handle) {
        List<?> devices = Bridge.object(handle, List.class);
        if (devices.isEmpty()) throw new Fail(5, "The module has no device with an initialized token.");
        if (devices.size() > 1) throw new Fail(1, "The module has " + devices.size() + " devices; choose one from the list.");
        return devices.get(0);
    }
}
