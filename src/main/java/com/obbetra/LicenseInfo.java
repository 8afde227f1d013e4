package com.obbetra;

import com.obbetra.internal.NativeObject;

/**
 * Wraps a native license record; getters tell an empty answer from a failure by the last error
 * code.
 */
public class LicenseInfo extends NativeObject {
    protected LicenseInfo(long handle) {
        super(handle);
    }

    /**
     * Creates a new dynamic instance of LicenseInfo.
     *
     * @param handle
     *            the native handle to wrap
     * @return the newly created LicenseInfo
     */
    public static LicenseInfo createDynamicObject(long handle) {
        return new LicenseInfo(handle);
    }

    /**
     * Checks whether the license is valid.
     * Returns
     * True if the license is valid otherwise false.
     */
    public boolean getIsValid() {
        // False is both a valid answer and the failure signal, so a last error code of 0 means the
        // license really is invalid.
        boolean res = this.getIsValidNative(this.getHandle());
        if (!res) {
            switch (getLastErrorCode()) {
            case 0:
                break;
            default:
                throwLastRuntimeException();
                break;
            }
        }
        return res;
    }

    private native boolean getIsValidNative(long objHandleP);

    /**
     * Gets the expiration date of this license.
     * Returns
     * An OffsetDateTime containing the date when the license expires, or null if none is available.
     */
    public java.time.OffsetDateTime getExpirationDate() {
        // Null with error code 0 means no expiration date exists; only a nonzero code is rethrown.
        java.time.OffsetDateTime res = this.getExpirationDateNative(this.getHandle());
        if (res == null) {
            switch (getLastErrorCode()) {
            case 0:
                break;
            default:
                throwLastRuntimeException();
                break;
            }
        }
        return res;
    }

    private native java.time.OffsetDateTime getExpirationDateNative(long objHandleP);

    /**
     * Gets the consumption data.
     * Returns
     * Returns the consumption data of this license, or null if it is unavailable.
     */
    public ConsumptionData getConsumptionData() {
            // A zero handle with error code 0 means the consumption data is unavailable, and the
            // method returns null rather than throwing.
            long pObj = this.getConsumptionDataNative(this.getHandle());
        if (pObj == 0L) {
            switch (getLastErrorCode()) {
            case 0:
                break; // information is unavailable -> return null
            default:
                throwLastRuntimeException();
                break;
            }
            return null;
        } else {
            return ConsumptionData.createDynamicObject(pObj);
        }
    }

    private native long getConsumptionDataNative(long objHandleP);
}
