package com.obbetra.sign;

import com.obbetra.internal.NativeObject;

/**
 * This class is used to configure all the properties which are used to add a
 * document signature. Instances are created by a cryptographic provider.
 */
public abstract class SignatureConfiguration extends NativeObject {

    /**
     * The constructor is protected, so configurations are built only through subclasses or
     * createDynamicObject.
     */
    protected SignatureConfiguration(long nativeHandle) {
        super(nativeHandle);
    }

    /* @hidden */
    public static SignatureConfiguration createDynamicObject(long nativeHandle) {
        // The native type code picks the provider-specific subclass; each provider class builds
        // its own wrapper around the same handle.
        switch (SignatureConfiguration.getType(nativeHandle)) {
            case 1:
                return com.obbetra.crypto.providers.globalsigndss.SignatureConfiguration.createDynamicObject(nativeHandle);
            case 2:
                return com.obbetra.crypto.providers.swisscomsigsrv.SignatureConfiguration.createDynamicObject(nativeHandle);
            case 3:
                return com.obbetra.crypto.providers.pkcs11.SignatureConfiguration.createDynamicObject(nativeHandle);
            case 4:
                return com.obbetra.crypto.providers.builtin.SignatureConfiguration.createDynamicObject(nativeHandle);
        }
        // An unknown type code yields null rather than an exception, so callers must handle a null
        // configuration.
        return null;
    }

    /**
     * Return the name of the target AcroForm field which should receive the signature.
     *
     * @return the name of the target form field, null if no target form field is configured.
     */
    public String getFieldName() {
        String result = getFieldNameNative(getHandle());
        // A null result is ambiguous: with error code 0 it means no field is configured, so the
        // null is returned as is.
        if (result == null) {
            switch (getLastErrorCode()) {
                case 0:
                    // nothing
                    break;
                case 2:
                    // Error code 2 is reported as IllegalStateException; every other nonzero code
                    // is raised through throwLastRuntimeException.
                    throw new IllegalStateException(getLastErrorMessage());
                default:
                    throwLastRuntimeException();
            }

        }
        // Null is returned only when the error code is 0, meaning no target field is configured.
        return result;
    }

    /**
     * Set the name of the target AcroForm field which shall receive the signature.
     *
     * @param fieldName The name of the target form field
     */
    public void setFieldName(String fieldName) {
        // The setters signal failure through a false return; error code 0 then has no cause
        // attached, so a generic RuntimeException is thrown.
        if (!setFieldNameNative(getHandle(), fieldName)) {
            // As in the getter, code 2 becomes IllegalStateException; other nonzero codes are
            // raised through the shared helper.
            switch (getLastErrorCode()) {
                case 0:
                    throw new RuntimeException("An unexpected error occurred");
                case 2:
                    throw new IllegalStateException(getLastErrorMessage());
                default:
                    throwLastRuntimeException();
            }
        }
    }

    /**
     * Returns the current bitmap appearance of this signature configuration
     *
     * @return The bitmap appearance, null if no appearance is configured
     */
    public Appearance getAppearance() {
        long objectHandle = getAppearanceNative(getHandle());
        // A zero handle with error code 0 means no appearance is configured, and the method
        // returns null instead of wrapping handle 0.
        if (objectHandle == 0) {
            switch (getLastErrorCode()) {
                case 0:
                    // nothing
                    break;
                case 2:
                    throw new IllegalStateException(getLastErrorMessage());
                default:
                    throwLastRuntimeException();
            }
            return null;
        }
        // Each call wraps a new Appearance object around the returned handle.
        return Appearance.createDynamicObject(objectHandle);
    }

    /**
     * Sets the bitmap appearance of this signature configuration
     *
     * @param appearance The bitmap appearance
     */
    public void setAppearance(com.obbetra.sign.Appearance appearance) {
        // The appearance is passed both as its handle and as the Java object, so the native side
        // can reach the wrapper as well as the handle.
        if (!setAppearanceNative(getHandle(), getHandle(appearance), appearance)) {
            // A false return always throws; code 0 has no recorded cause, so a generic exception
            // is raised.
            switch (getLastErrorCode()) {
                case 0:
                    throw new RuntimeException("An unexpected error occurred");
                case 2:
                    throw new IllegalStateException(getLastErrorMessage());
                default:
                    throwLastRuntimeException();
            }
        }
    }

    /**
     * This is static and takes the raw handle, because it runs before any wrapper exists to choose
     * the subclass.
     */
    private static native int getType(long handle);

    private native String getFieldNameNative(long handle);

    /**
     * The field name reaches native code unchecked, so null is passed through as given.
     */
    private native boolean setFieldNameNative(long handle, String value);

    private native long getAppearanceNative(long handle);

    private native boolean setAppearanceNative(long handle, long appearanceHandle, Appearance appearance);
}
