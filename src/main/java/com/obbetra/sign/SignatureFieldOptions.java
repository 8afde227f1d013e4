package com.obbetra.sign;

import com.obbetra.internal.NativeObject;

/**
 * Options for adding an unsigned signature field to a document with
 * {@link Signer#addSignatureField}: the field's place and its name.
 */
public class SignatureFieldOptions extends NativeObject {

    protected SignatureFieldOptions(long handle) {
        super(handle);
    }

    /**
     * Create a new SignatureFieldOptions object from a native handle
     *
     * @param handle the native handle
     */
    public static SignatureFieldOptions createDynamicObject(long handle) {
        return new SignatureFieldOptions(handle);
    }

    /**
     * Creates signature field options for a field at the given place.
     *
     * @param boundingBox the page and position of the field, made with
     *                    {@link Appearance#createFieldBoundingBox}
     */
    public SignatureFieldOptions(Appearance boundingBox) {
        // newHelper rejects a null bounding box and creates the native object before the
        // constructor chain runs.
        this(SignatureFieldOptions.newHelper(boundingBox));
    }

    private static long newHelper(Appearance boundingBox) {
        if (boundingBox == null) {
            throw new IllegalArgumentException("Argument 'boundingBox' must not be null.", new NullPointerException("'boundingBox'"));
        }

        // The box is passed both as its handle and as the Java object, matching the native
        // signature.
        long handle = newNative(getHandle(boundingBox), boundingBox);
        if (handle == 0) {
            switch (getLastErrorCode()) {
                case 0:
                    throw new RuntimeException("An unexpected error occurred");
                case 3:
                    // Code 3 means the native side rejected the arguments, so it is raised as
                    // IllegalArgumentException.
                    throw new IllegalArgumentException(getLastErrorMessage());
                default:
                    throwLastRuntimeException();
                    break;
            }
        }
        return handle;
    }

    /**
     * The page and position of the field.
     */
    public Appearance getBoundingBox() {
        long retHandle = getBoundingBoxNative(getHandle());
        // Unlike getFieldName, a zero handle is always a failure here, because a field always has
        // a bounding box.
        if (retHandle == 0) {
            switch (getLastErrorCode()) {
                case 0:
                    throw new RuntimeException("An unexpected error occurred");
                default:
                    throwLastRuntimeException();
                    break;
            }
        }
        // Each call wraps a new Appearance object around the returned handle.
        return Appearance.createDynamicObject(retHandle);
    }

    /**
     * The name of the new field; <code>null</code> lets the signer choose a name.
     */
    public String getFieldName() {
        String retVal = getFieldNameNative(getHandle());
        // A null result with error code 0 means no name is set, so the signer will choose one.
        if (retVal == null) {
            switch (getLastErrorCode()) {
                case 0:
                    break;
                default:
                    throwLastRuntimeException();
                    break;
            }
        }
        return retVal;
    }

    /**
     * The name of the new field; <code>null</code> lets the signer choose a name.
     */
    public void setFieldName(String value) {
        // Null is passed through without a Java check, since a null name is allowed.
        if (!setFieldNameNative(getHandle(), value)) {
            switch (getLastErrorCode()) {
                case 0:
                    throw new RuntimeException("An unexpected error occurred");
                default:
                    throwLastRuntimeException();
                    break;
            }
        }
    }

    private static native long newNative(long boundingBoxHandle, Appearance boundingBox);

    private native long getBoundingBoxNative(long handle);

    private native String getFieldNameNative(long handle);

    private native boolean setFieldNameNative(long handle, String value);
}
