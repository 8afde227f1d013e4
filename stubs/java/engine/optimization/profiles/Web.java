package engine.optimization.profiles;

/**
 * Engine stand-in for com.obbetra.optimization.profiles.Web: images above 225 DPI are brought to
 * 150 DPI, balanced recompression at quality 0.8 with reduced colour complexity, standard fonts
 * and private data removed. The output is linearized by Debian's qpdf (qpdf --linearize, in the
 * Optimizer stand-in).
 */
public final class Web {
    private Web() {
    }

    public static long newNative() {
        engine.Obj p = Profile.create(1, Profile.BALANCED, 0.8, true, true, true, true).set("ResolutionDPI", 150.0)
                .set("ThresholdDPI", 225.0);
        return Profile.removals(p, Profile.COPY, Profile.COPY, Profile.COPY, true, false, true, true, true, false, true);
    }

    public static boolean setResolutionDPINative(long handle, Double value) {
        return Profile.dpi(handle, "ResolutionDPI", value, true);
    }

    public static boolean setThresholdDPINative(long handle, double value) {
        return Profile.dpi(handle, "ThresholdDPI", value, false);
    }
}
