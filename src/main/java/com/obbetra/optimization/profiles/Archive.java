package com.obbetra.optimization.profiles;

/**
 * A pre-defined optimizer profile for archiving.
 */
public class Archive extends Profile {

    /**
     * Creates a new Archive object that is suitable to be used for
     * the given dynamic handle. This method exists for internal use
     * and must not be called by user code.
     *
     * @param handle
     *            the dynamic handle to create the object from
     * @return the new Archive object
     */
    public static Archive createDynamicObject(long handle) {
        // Wraps an existing handle as it stands; Profile.createDynamicObject uses this for type
        // code 3.
        return new Archive(handle);
    }

    protected Archive(long handle) {
        super(handle);
    }

    /**
     * Creates a new Archive instance.
     */
    public Archive() {
        this(newHelper());
    }

    /**
     * The handle is created before the constructor runs, so a zero handle throws instead of
     * producing an Archive around it.
     */
    private static long newHelper() {
        long handle = newNative();
        if (handle == 0) {
            switch (getLastErrorCode()) {
            case 0:
                throw new java.lang.RuntimeException("An unexpected error occurred");
            default:
                throwLastRuntimeException();
            }
        }
        return handle;
    }

    private static native long newNative();
}
