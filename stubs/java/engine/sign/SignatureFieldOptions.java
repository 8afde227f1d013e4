package engine.sign;

import engine.Bridge;
import engine.Obj;

/** Engine stand-in for com.obbetra.sign.SignatureFieldOptions: stored properties BoundingBox (an Appearance) and FieldName. */
public final class SignatureFieldOptions {
    private SignatureFieldOptions() {
    }

    public static long newNative(long boundingBox, com.obbetra.sign.Appearance box) {
        return Bridge.handle(new Obj(0).set("BoundingBox", Bridge.object(boundingBox, Appearance.class)));
    }
}
