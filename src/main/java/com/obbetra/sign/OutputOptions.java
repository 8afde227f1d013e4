package com.obbetra.sign;

/**
 * Output options for the operations of the {@link Signer}: besides the options of
 * {@link com.obbetra.pdf.OutputOptions}, whether existing signatures are removed and whether
 * validation information is added.
 */
public class OutputOptions extends com.obbetra.pdf.OutputOptions {

    protected OutputOptions(long handle) {
        super(handle);
    }

    /**
     * Create a new OutputOptions object from a native handle
     *
     * @param handle the native handle
     */
    public static OutputOptions createDynamicObject(long handle) {
        return new OutputOptions(handle);
    }

    /**
     * Creates output options with the default settings.
     */
    public OutputOptions() {
        this(OutputOptions.newHelper());
    }

    private static long newHelper() {
        long handle = newNative();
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
     * Which signatures are removed from the document.
     */
    public SignatureRemoval getRemoveSignatures() {
        int retVal = getRemoveSignaturesNative(getHandle());
        if (retVal == 0) {
            switch (getLastErrorCode()) {
                case 0:
                    break;
                default:
                    throwLastRuntimeException();
                    break;
            }
        }
        return SignatureRemoval.fromValue(retVal);
    }

    /**
     * Which signatures are removed from the document.
     */
    public void setRemoveSignatures(SignatureRemoval value) {
        if (value == null) {
            throw new IllegalArgumentException("Argument 'value' must not be null.", new NullPointerException("'value'"));
        }
        if (!setRemoveSignaturesNative(getHandle(), value.getValue())) {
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
     * To which signatures validation information is added.
     */
    public AddValidationInformation getAddValidationInformation() {
        int retVal = getAddValidationInformationNative(getHandle());
        if (retVal == 0) {
            switch (getLastErrorCode()) {
                case 0:
                    break;
                default:
                    throwLastRuntimeException();
                    break;
            }
        }
        return AddValidationInformation.fromValue(retVal);
    }

    /**
     * To which signatures validation information is added.
     */
    public void setAddValidationInformation(AddValidationInformation value) {
        if (value == null) {
            throw new IllegalArgumentException("Argument 'value' must not be null.", new NullPointerException("'value'"));
        }
        if (!setAddValidationInformationNative(getHandle(), value.getValue())) {
            switch (getLastErrorCode()) {
                case 0:
                    throw new RuntimeException("An unexpected error occurred");
                default:
                    throwLastRuntimeException();
                    break;
            }
        }
    }

    private static native long newNative();

    private native int getRemoveSignaturesNative(long handle);

    private native boolean setRemoveSignaturesNative(long handle, int value);

    private native int getAddValidationInformationNative(long handle);

    private native boolean setAddValidationInformationNative(long handle, int value);
}
