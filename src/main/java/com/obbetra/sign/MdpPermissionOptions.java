package com.obbetra.sign;

import com.obbetra.internal.NativeObject;
import com.obbetra.pdf.MdpPermissions;

/**
 * <p>Represents the permitted operations and modifications if the signature has the Certification Signature property. </p>
 */
public class MdpPermissionOptions extends NativeObject {

    protected MdpPermissionOptions(long handle) {
        super(handle);
    }


    /**
     * Creates a MdpPermissionOptions from the given permissions.
     */
    public MdpPermissionOptions(MdpPermissions permissions) {
        // The handle must exist before the superclass constructor runs. Only a static call in the
        // this(...) argument can do work first, hence newHelper.
        this(MdpPermissionOptions.newHelper(permissions));
    }

    private static long newHelper(MdpPermissions permissions) {
        if (permissions == null) {
            throw new IllegalArgumentException("Argument 'permissions' must not be null.", new NullPointerException("'permissions'"));


        }

        // A zero handle means creation failed. Error code 0 then counts as unexpected.
        long handle = newNative(permissions.getValue());
        if (handle == 0) {
            switch (getLastErrorCode()) {
                case 0:
                    throw new RuntimeException("An unexpected error occurred");
                default:
                    throwLastRuntimeException();
                    break;
            }

        }

        return handle;
    }

    /**
     * Representation of the DocMDP in terms of a defined enumeration.
     */
    public MdpPermissions getPermissions() {

        // 0 is ambiguous. With error code 0 it is passed to MdpPermissions.fromValue unchanged.
        // With any other code it throws.
        int retVal = getPermissionsNative(getHandle());
        if (retVal == 0) {
            switch (getLastErrorCode()) {
                case 0:
                    break;
                default:
                    throwLastRuntimeException();
                    break;
            }

        }
        return MdpPermissions.fromValue(retVal);
    }

    /**
     * Representation of the DocMDP in terms of a defined enumeration.
     */
    public void setPermissions(MdpPermissions value) {
        // Null is rejected before the native call, matching the constructor's check.
        if (value == null) {
            throw new IllegalArgumentException("Argument 'value' must not be null.", new NullPointerException("'value'"));
        }


        boolean retVal = setPermissionsNative(getHandle(), value.getValue());
        if (!retVal) {
            switch (getLastErrorCode()) {
                case 0:
                    throw new RuntimeException("An unexpected error occurred");
                default:
                    throwLastRuntimeException();
                    break;
            }
        }
    }

    /**
     * Create a MdpPermissionOptions object from a native object
     *
     * @param handle the native handle
     */
    public static MdpPermissionOptions createDynamicObject(long handle) {
        return new MdpPermissionOptions(handle);
    }


    // native method declarations
    private static native long newNative(int permissions);

    private native int getPermissionsNative(long instance);

    private native boolean setPermissionsNative(long instance, int value);
}
