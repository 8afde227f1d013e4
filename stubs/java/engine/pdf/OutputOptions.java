package engine.pdf;

import engine.Bridge;
import engine.Obj;

/** Engine stand-in for com.obbetra.pdf.OutputOptions: stored properties Encryption and MetadataSettings. */
public final class OutputOptions {
    private OutputOptions() {
    }

    public static long newNative() {
        return Bridge.handle(new Obj(0));
    }
}
