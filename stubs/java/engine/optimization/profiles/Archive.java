package engine.optimization.profiles;

/**
 * Engine stand-in for com.obbetra.optimization.profiles.Archive: keeps image quality (no
 * downsampling, quality-preserving recompression at 0.9, colours kept), keeps fonts, metadata,
 * output intents, structure, annotations and form fields; removes only alternate images.
 */
public final class Archive {
    private Archive() {
    }

    public static long newNative() {
        engine.Obj p = Profile.create(3, Profile.PRESERVE_QUALITY, 0.9, false, true, false, true);
        return Profile.removals(p, Profile.COPY, Profile.COPY, Profile.COPY, true, false, false, false, false, false, false);
    }
}
