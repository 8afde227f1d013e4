package engine.image2pdf.profiles;

import engine.Bridge;
import engine.Obj;

/**
 * Engine stand-in for com.obbetra.image2pdf.profiles.Default (type 1): stored ImageOptions whose
 * Mapping is an Auto mapping.
 */
public final class Default {
    private Default() {
    }

    public static long newNative() {
        return Bridge.handle(create(1));
    }

    static Obj create(int type) {
        Obj mapping = Bridge.object(engine.image2pdf.Auto.newNative(), Obj.class);
        return new Obj(type).set("ImageOptions", new Obj(0).set("Mapping", mapping));
    }
}
