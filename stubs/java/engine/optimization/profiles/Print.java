package engine.optimization.profiles;

/**
 * Engine stand-in for com.obbetra.optimization.profiles.Print: keeps image quality (no
 * downsampling, quality-preserving recompression at 0.9, colours kept), keeps embedded fonts and
 * output intents, flattens annotations, form fields and links into the page content.
 */
public final class Print {
    private Print() {
    }

    public static long newNative() {
        engine.Obj p = Profile.create(2, Profile.PRESERVE_QUALITY, 0.9, false, true, false, true);
        return Profile.removals(p, Profile.FLATTEN, Profile.FLATTEN, Profile.FLATTEN, true, false, false, false, true, false, true);
    }
}
