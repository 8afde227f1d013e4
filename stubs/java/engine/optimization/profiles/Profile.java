package engine.optimization.profiles;

import engine.Bridge;
import engine.Fail;
import engine.Obj;

/**
 * Engine stand-in for com.obbetra.optimization.profiles.Profile: a profile is an engine object
 * (type code 1 Web, 2 Print, 3 Archive, 4 MinimalFileSize, 5 Mrc) owning three option objects with
 * stored properties (ImageRecompressionOptions, FontOptions, RemovalOptions) and CopyMetadata.
 * The generic fallback serves their getters and setters; this class makes the defaults and checks
 * the resolutions the subclasses' setters are given.
 */
public final class Profile {
    static final int PRESERVE_QUALITY = 1, BALANCED = 2;
    static final int COPY = 1, FLATTEN = 2;

    private Profile() {
    }

    /** A new profile: image settings, font settings, and CopyMetadata. */
    static Obj create(int type, int algorithm, double quality, boolean reduceColors, boolean mergeFonts,
            boolean removeStandardFonts, boolean copyMetadata) {
        Obj images = new Obj(0).set("AlgorithmSelection", algorithm).set("CompressionQuality", quality)
                .set("ReduceColorComplexity", reduceColors);
        Obj fonts = new Obj(0).set("Merge", mergeFonts).set("RemoveStandardFonts", removeStandardFonts);
        return new Obj(type).set("ImageRecompressionOptions", images).set("FontOptions", fonts)
                .set("CopyMetadata", copyMetadata);
    }

    /**
     * Sets the removal options: annotations, form fields, links (1 copy, 2 flatten), signature
     * appearances (2 flatten), and the removals in the order alternate images, article threads,
     * metadata, output intents, piece info, structure tree, thumbnails.
     */
    static long removals(Obj profile, int annotations, int formFields, int links, boolean... remove) {
        Obj r = new Obj(0).set("Annotations", annotations).set("FormFields", formFields).set("Links", links)
                .set("RemoveSignatureAppearances", FLATTEN);
        String[] names = {"RemoveAlternateImages", "RemoveArticleThreads", "RemoveMetadata", "RemoveOutputIntents",
            "RemovePieceInfo", "RemoveStructureTree", "RemoveThumbnails"};
        for (int i = 0; i < names.length; i++) r.set(names[i], remove[i]);
        profile.set("RemovalOptions", r);
        return Bridge.handle(profile);
    }

    /** Stores a resolution: null where allowed (no target), else a positive number (code 3 otherwise). */
    static boolean dpi(long handle, String key, Double value, boolean nullable) {
        if (value == null ? !nullable : !(value > 0) || value.isInfinite()) {
            throw new Fail(3, "The resolution must be a positive number of DPI: " + value);
        }
        Bridge.object(handle, Obj.class).set(key, value);
        return true;
    }
}
