package engine.crypto.providers.pkcs11;

import engine.Bridge;
import engine.Obj;

/**
 * Engine stand-in for com.obbetra.crypto.providers.pkcs11.Device: a slot of a PKCS#11 module with
 * its token. Description and ManufacturerID are the token's label and manufacturer.
 */
public class Device extends Obj {
    final Module module;
    final long slot;

    Device(Module module, long slot, String label, String manufacturer) {
        super(0);
        this.module = module;
        this.slot = slot;
        set("Description", label);
        set("ManufacturerID", manufacturer);
    }

    public static Object createSessionNative(long handle, String password) {
        Device d = Bridge.object(handle, Device.class);
        long session = (Long) d.module.p11.call("C_OpenSession", d.slot, P11.CKF_SERIAL_SESSION, null, null);
        Session s = new Session(d.module.p11, session);
        if (password != null) {
            try {
                s.login(password);
            } catch (RuntimeException e) {
                s.close();
                throw e;
            }
        }
        return s;
    }
}
