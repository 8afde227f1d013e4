package engine.optimization;

import engine.Bridge;
import engine.Fail;
import engine.Obj;

/**
 * Engine stand-in for com.obbetra.optimization.ImageRecompressionOptions: stored properties
 * (AlgorithmSelection, CompressionQuality, ReduceColorComplexity); the quality must lie in 0..1.
 */
public final class ImageRecompressionOptions {
    private ImageRecompressionOptions() {
    }

    public static boolean setCompressionQualityNative(long handle, double value) {
        checkQuality(value);
        Bridge.object(handle, Obj.class).set("CompressionQuality", value);
        return true;
    }

    public static void checkQuality(double value) {
        if (!(value >= 0 && value <= 1)) throw new Fail(3, "The compression quality must lie between 0 and 1: " + value);
    }
}
