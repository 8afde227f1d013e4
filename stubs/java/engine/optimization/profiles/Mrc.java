package engine.optimization.profiles;

/**
 * Engine stand-in for com.obbetra.optimization.profiles.Mrc. No served library builds MRC layers
 * (mask, foreground, background): the optimizer treats this profile as the strongest image
 * recompression, at the layer resolution (default 150 DPI) and layer quality (default 0.7), with
 * reduced colour complexity. With RecognizePictures, continuous-tone images count as pictures and
 * keep their resolution and the image recompression quality.
 */
public final class Mrc {
    private Mrc() {
    }

    public static long newNative() {
        engine.Obj p = Profile.create(5, Profile.BALANCED, 0.8, true, true, true, true).set("LayerCompressionQuality", 0.7)
                .set("LayerResolutionDPI", 150.0).set("RecognizePictures", false);
        return Profile.removals(p, Profile.COPY, Profile.COPY, Profile.COPY, true, false, true, true, true, false, true);
    }

    public static boolean setLayerCompressionQualityNative(long handle, double value) {
        engine.optimization.ImageRecompressionOptions.checkQuality(value);
        engine.Bridge.object(handle, engine.Obj.class).set("LayerCompressionQuality", value);
        return true;
    }

    public static boolean setLayerResolutionDPINative(long handle, Double value) {
        return Profile.dpi(handle, "LayerResolutionDPI", value, true);
    }
}
