package engine.sign;

import engine.Bridge;
import engine.Obj;

/** Engine stand-in for com.obbetra.sign.MdpPermissionOptions: the stored property Permissions (the DocMDP P value). */
public final class MdpPermissionOptions {
    private MdpPermissionOptions() {
    }

    public static long newNative(int permissions) {
        return Bridge.handle(new Obj(0).set("Permissions", permissions));
    }
}
