package com.obbetra;

import com.obbetra.internal.NativeObject;

/** <c>Sdk</c> has to be initialized with a valid license before any processing of PDF document can take place. */
public class Sdk extends NativeObject {
    protected Sdk(long handle) {
        super(handle);
    }

    /**
     * Creates a new dynamic instance of Sdk.
     *
     * @param handle
     *            the native handle to wrap
     * @return the newly created Sdk
     */
    public static Sdk createDynamicObject(long handle) {
        return new Sdk(handle);
    }

    /**
     * Initializes the PDF SDK.
     * Parameters
     * license
     *            A valid license as string.
     * Exception
     * LicenseException
     *            An invalid or expired license was provided.
     * UnknownFormatException
     *            The given string is not a license.
     * CorruptException
     *            The license is corrupted.
     * HttpException
     *            Failed to process given license source. The used HTTP client has thrown an exception.
     */
    public static void initialize(String license) throws LicenseException, UnknownFormatException, CorruptException, HttpException {
        // Checked here as well as in the two-argument overload, so the exception is raised before
        // any delegation.
        if (license == null) throw new IllegalArgumentException("Argument 'license' must not be null.", new NullPointerException("'license'"));
        initialize(license, null);
    }

    /**
     * Initializes the PDF SDK.
     * Parameters
     * license
     *            A valid license as string.
     * config
     *            A serialized JSON object. If this parameter is null, then the default config is applied.
     * Exception
     * LicenseException
     *            An invalid or expired license was provided.
     * UnknownFormatException
     *            The given string is not a license.
     * CorruptException
     *            The license is corrupted.
     * HttpException
     *            Failed to process given license source. The used HTTP client has thrown an exception.
     */
    public static void initialize(String license, String config) throws LicenseException, UnknownFormatException, CorruptException, HttpException {
        if (license == null) throw new IllegalArgumentException("Argument 'license' must not be null.", new NullPointerException("'license'"));

        // Native failure is mapped to the declared checked exceptions by error code; code 0 after
        // a failure is treated as unexpected, since something must have gone wrong.
        if (!Sdk.initializeNative(license, config)) {
            switch (getLastErrorCode()) {
                case 0:
                    throw new RuntimeException("An unexpected error occurred");
                case 12:
                    throw new LicenseException(getLastErrorMessage());
                case 15:
                    throw new UnknownFormatException(getLastErrorMessage());
                case 16:
                    throw new CorruptException(getLastErrorMessage());
                case 24:
                    throw new HttpException(getLastErrorMessage());
                default:
                    // Codes without a dedicated mapping are rethrown as whatever runtime exception
                    // the native layer reports.
                    throwLastRuntimeException();
                    break;
            }
        }
    }

    private static native boolean initializeNative(String license, String config);

    /**
     * Gets PDF SDK version.
     * Returns
     * A <c>string</c> of the SDK version.
     */
    public static String getVersion() {
        // The version should always exist, so null with error code 0 becomes an unexpected-error
        // exception instead of a null result.
        String res = getVersionNative();
        if (res == null) {
            switch (getLastErrorCode()) {
            case 0:
                throw new RuntimeException("An unexpected error occurred");
            default:
                throwLastRuntimeException();
                break;
            }
        }
        return res;
    }

    private static native String getVersionNative();

    /**
     * Sets the suffix for the PDF Producers.
     *
     * @param suffix   a <c>string</c> to be appended by SDK as suffix of Producers.
     */
    public static void setProducerSuffix(String suffix) {
        if (!Sdk.setProducerSuffixNative(suffix)) {
            switch (getLastErrorCode()) {
                case 0:
                    throw new RuntimeException("An unexpected error occurred");
                default:
                    throwLastRuntimeException();
                    break;
            }
        }
    }

    private static native boolean setProducerSuffixNative(String suffix);

    /**
     * Gets the full product name of SDK as used in the PDF Producer.
     */
    public static String getProducerFullName() {
        String res = getProducerFullNameNative();
        if (res == null) {
            switch (getLastErrorCode()) {
            case 0:
                throw new RuntimeException("An unexpected error occurred");
            default:
                throwLastRuntimeException();
                break;
            }
        }
        return res;
    }

    private static native String getProducerFullNameNative();

    /**
     * Gets the currently set HTTP proxy.
     * Returns
     * Returns the currently active HTTP proxy or null if none.
     */
    public static java.net.URI getProxy() {
        // Unlike the other string getters, null with code 0 is a valid result here, meaning no
        // proxy is set.
        String res = getProxyNative();
        if (res == null) {
            switch (getLastErrorCode()) {
            case 0:
                break; // no proxy set, return null
            default:
                throwLastRuntimeException();
                break;
            }
            return null;
        } else {
            // URI.create throws IllegalArgumentException if the native string is not a valid URI.
            return java.net.URI.create(res);
        }
    }

    private static native String getProxyNative();

    /**
     * Sets the HTTP proxy.
     * Parameters
     * value
     *            The proxy URI. Setting it to <c>null</c> will remove the proxy setting.
     */
    public static void setProxy(java.net.URI value) {
        // Null is passed through to the native call so that the proxy setting is removed.
        if (!Sdk.setProxyNative(value != null ? value.toString() : null)) {
            switch (getLastErrorCode()) {
                case 0:
                    throw new RuntimeException("An unexpected error occurred");
                default:
                    throwLastRuntimeException();
                    break;
            }
        }
    }

    private static native boolean setProxyNative(String value);

    /**
     * Gets the internal HTTP client.
     * Returns
     * Returns the internal HTTP client.
     */
    public static HttpClientHandler getHttpClientHandler() {
            // A zero handle is never wrapped; any zero result throws.
            long pObj = getHttpClientHandlerNative();
        if (pObj == 0L) {
            switch (getLastErrorCode()) {
            case 0:
                throw new RuntimeException("An unexpected error occurred");
            default:
                throwLastRuntimeException();
                break;
            }
        }
        return HttpClientHandler.createDynamicObject(pObj);
    }

    private static native long getHttpClientHandlerNative();

    /**
     * Gets a value indicating whether internal counting of the pages processed by the SDK is turned on.
     * Returns
     * <c>true</c> if internal usage tracking is turned on; otherwise, <c>false</c>.
     */
    public static boolean getUsageTracking() {
        boolean res = getUsageTrackingNative();
        // False with error code 0 is a genuine "tracking off" result.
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

    private static native boolean getUsageTrackingNative();

    /**
     * Switches on or off internal usage tracking of the SDK(pages).
     * Parameters
     * value
     *            If <c>true</c>, internal usage tracking is turned on. If <c>false</c>, tracking will be disabled.
     */
    public static void setUsageTracking(boolean value) {
        if (!Sdk.setUsageTrackingNative(value)) {
            switch (getLastErrorCode()) {
                case 0:
                    throw new RuntimeException("An unexpected error occurred");
                default:
                    throwLastRuntimeException();
                    break;
            }
        }
    }

    private static native boolean setUsageTrackingNative(boolean value);

    /**
     * Gets the web address of the licensing service.
     * Returns
     * An absolute URI to the licensing server.
     */
    public static java.net.URI getLicensingService() {
        String res = getLicensingServiceNative();
        if (res == null) {
            switch (getLastErrorCode()) {
            case 0:
                throw new RuntimeException("An unexpected error occurred");
            default:
                throwLastRuntimeException();
                break;
            }
        }
        // Reached only with a non-null string, because every null path above throws.
        return java.net.URI.create(res);
    }

    private static native String getLicensingServiceNative();

    /**
     * Sets the web address of the licensing service.
     * Parameters
     * value
     *            An absolute URI to the licensing server.
     * Exception
     * IllegalArgumentException
     *            If <c>value</c> is <c>null</c> or is rejected by the SDK.
     */
    public static void setLicensingService(java.net.URI value) {
        // Null is rejected before the native call; error code 3 covers URIs the native side
        // rejects.
        if (value == null) throw new IllegalArgumentException("Argument 'value' must not be null.", new NullPointerException("'value'"));
        if (!Sdk.setLicensingServiceNative(value.toString())) {
            switch (getLastErrorCode()) {
                case 0:
                    throw new RuntimeException("An unexpected error occurred");
                case 3:
                    throw new IllegalArgumentException(getLastErrorMessage());
                default:
                    throwLastRuntimeException();
                    break;
            }
        }
    }

    private static native boolean setLicensingServiceNative(String value);

    /**
     * Gets a copy of the current license info.
     * Returns
     * Returns the current license info
     */
    public static LicenseInfo getLicenseInfoSnapshot() {
            // Returns a new LicenseInfo wrapper on each call; a zero handle always throws.
            long pObj = getLicenseInfoSnapshotNative();
        if (pObj == 0L) {
            switch (getLastErrorCode()) {
            case 0:
                throw new RuntimeException("An unexpected error occurred");
            default:
                throwLastRuntimeException();
                break;
            }
        }
        return LicenseInfo.createDynamicObject(pObj);
    }

    private static native long getLicenseInfoSnapshotNative();
}
