package engine.optimization.profiles;

/**
 * Engine stand-in for com.obbetra.optimization.profiles.MinimalFileSize, the most aggressive
 * profile: images above 150 DPI are brought to 130 DPI, balanced recompression at quality 0.6 with
 * reduced colour complexity, document metadata not copied, everything removable removed.
 */
public final class MinimalFileSize {
    private MinimalFileSize() {
    }

    public static long newNative() {
        engine.Obj p = Profile.create(4, Profile.BALANCED, 0.6, true, true, true, false).set("ResolutionDPI", 130.0)
                .set("ThresholdDPI", 150.0);
        return Profile.removals(p, Profile.COPY, Profile.COPY, Profile.COPY, true, true, true, true, true, true, true);
    }

    public static boolean setResolutionDPINative(long handle, Double value) {
        return Profile.dpi(handle, "ResolutionDPI", value, true);
    }

    public static boolean setThresholdDPINative(long handle, double value) {
        return Profile.dpi(handle, "ThresholdDPI", value, false);
    }
}
