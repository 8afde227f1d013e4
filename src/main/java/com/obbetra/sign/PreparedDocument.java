package com.obbetra.sign;

import com.obbetra.crypto.HashAlgorithm;
import com.obbetra.pdf.Document;

/**
 * <p>Represents a prepared document and allows access to the hash which should be signed</p>
 */
public class PreparedDocument extends Document {

    protected PreparedDocument(long handle) {
        super(handle);
    }

    /**
     * Create a PreparedDocument object from a native object
     *
     * @param handle the native handle
     */
    public static PreparedDocument createDynamicObject(long handle) {
        return new PreparedDocument(handle);
    }

    /**
     * Retrieves the hash which should be signed.
     *
     * @param algorithm Hash algorithm for which the value should be returned.
     * @return The hash value.
     */
    public byte[] getHash(HashAlgorithm algorithm) {
        // The algorithm's numeric value is what native code receives, so null must be rejected
        // first.
        if (algorithm == null) {
            throw new IllegalArgumentException("Argument 'algorithm' must not be null.", new NullPointerException("'algorithm'"));


        }

        // A null array means failure, and error code 0 counts as unexpected. The array from native
        // code is returned as is.
        byte[] retVal = getHashNative(getHandle(), algorithm.getValue());
        if (retVal == null) {
            switch (getLastErrorCode()) {
                case 0:
                    throw new RuntimeException("An unexpected error occurred");
                default:
                    throwLastRuntimeException();
                    break;
            }

        }


        return retVal;
    }


    private native byte[] getHashNative(long instance, int algorithm);
}
