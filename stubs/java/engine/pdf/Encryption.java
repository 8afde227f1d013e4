package engine.pdf;

import engine.Bridge;
import engine.Obj;

/** Engine stand-in for com.obbetra.pdf.Encryption: passwords and permission bits (PDF permission flags). */
public final class Encryption {
    private Encryption() {
    }

    public static long newNative(String userPassword, String ownerPassword, int flags) {
        return Bridge.handle(new Obj(0).set("UserPassword", userPassword).set("OwnerPassword", ownerPassword).set("Permissions", flags));
    }

    public static boolean setPermissionsNative(long handle, String ownerPassword, int flags) {
        Bridge.object(handle, Obj.class).set("OwnerPassword", ownerPassword).set("Permissions", flags);
        return true;
    }
}
