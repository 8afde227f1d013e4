package com.obbetra.optimization.profiles;

/**
 * A pre-defined optimizer profile for print output.
 */
public class Print extends Profile {

    /**
     * Creates a new Print object that is suitable to be used for the
     * given dynamic handle. This method exists for internal use and
     * must not be called by user code.
     *
     * @param handle
     *            the dynamic handle to create the object from
     * @return the new Print object
     */
    public static Print createDynamicObject(long handle) {
        // Wraps an existing handle as it stands; Profile.createDynamicObject uses this for type
        // code 2.
        return new Print(handle);
    }

    protected Print(long handle) {
        super(handle);
    }

    /**
     * Creates a new Print instance.
     */
    public Print() {
        this(newHelper());
    }

    /**
     * The handle is created before the constructor runs, so a zero handle throws instead of
     * producing a Print around it.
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
