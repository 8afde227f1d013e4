package engine;

import java.net.URI;

/**
 * Engine stand-in for com.obbetra.Sdk's natives. There is no licence service: initialization
 * always fails with the licence error.
 */
public final class Sdk {
    static final String VERSION = "1.0.0";
    private static volatile String producerSuffix = "";
    private static volatile String proxy;
    private static volatile boolean usageTracking = true;
    private static volatile String licensingService = "https://licensing.invalid/";
    private static final HttpClientHandler httpClientHandler = new HttpClientHandler();

    private Sdk() {
    }

    public static boolean initializeNative(String license, String config) {
        throw new Fail(12, "The license key is not valid: no license service is available.");
    }

    public static String getVersionNative() {
        return VERSION;
    }

    public static boolean setProducerSuffixNative(String suffix) {
        producerSuffix = suffix == null ? "" : suffix;
        return true;
    }

    public static String getProducerFullNameNative() {
        return "Obbetra SDK " + VERSION + producerSuffix;
    }

    public static String getProxyNative() {
        return proxy;
    }

    public static boolean setProxyNative(String value) {
        if (value != null) absolute(value);
        proxy = value;
        return true;
    }

    /** The proxy the engine's HTTP requests go through, or null. */
    public static URI proxy() {
        return proxy == null ? null : URI.create(proxy);
    }

    public static long getHttpClientHandlerNative() {
        return Bridge.handle(httpClientHandler);
    }

    /** The SDK-wide HTTP client settings. */
    public static HttpClientHandler httpClientHandler() {
        return httpClientHandler;
    }

    public static boolean getUsageTrackingNative() {
        return usageTracking;
    }

    public static boolean setUsageTrackingNative(boolean value) {
        usageTracking = value;
        return true;
    }

    public static String getLicensingServiceNative() {
        return licensingService;
    }

    public static boolean setLicensingServiceNative(String value) {
        licensingService = absolute(value).toString();
        return true;
    }

    private static URI absolute(String value) {
        URI uri;
        try {
            uri = new URI(value);
        } catch (java.net.URISyntaxException e) {
            throw new Fail(3, "Not a valid URI: " + value);
        }
        if (!uri.isAbsolute()) throw new Fail(3, "The URI must be absolute: " + value);
        return uri;
    }

    public static long getLicenseInfoSnapshotNative() {
        return Bridge.handle(new Obj(0).set("IsValid", Bridge.isLicenseValid()));
    }
}
