package com.obbetra;

import com.obbetra.internal.NativeObject;

/**
 * Read-only view of page counts behind a native handle; every getter checks the last error code
 * after a zero result.
 */
public class ConsumptionData extends NativeObject {
    protected ConsumptionData(long handle) {
        super(handle);
    }

    /**
     * Creates a new dynamic instance of ConsumptionData.
     *
     * @param handle
     *            the native handle to wrap
     * @return the newly created ConsumptionData
     */
    public static ConsumptionData createDynamicObject(long handle) {
        return new ConsumptionData(handle);
    }

    /**
     * Returns the total number of remaining pages.
     * Returns
     * The total number of remaining pages.
     */
    public int getRemainingPages() {
        // A zero count is ambiguous, so the last error code decides: 0 means the count really is
        // zero, anything else is rethrown.
        int res = this.getRemainingPagesNative(this.getHandle());
        if (res == 0) {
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

    private native int getRemainingPagesNative(long objHandleP);

    /**
     * Returns the current overconsumption in pages.
     * Returns
     * The current overconsumption in pages.
     */
    public int getOverconsumption() {
        // Same rule as getRemainingPages: a result of 0 is only an error when the last error code
        // is nonzero.
        int res = this.getOverconsumptionNative(this.getHandle());
        if (res == 0) {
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

    private native int getOverconsumptionNative(long objHandleP);
}
