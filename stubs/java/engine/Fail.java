package engine;

/**
 * Engine stand-in: a failure of an engine operation with the error code the SDK's wrappers map
 * (NativeBase: 1 unsupported, 2 illegal state, 3 illegal argument, 4 I/O, 5 not found, 10 generic,
 * 12 licence, 15 unknown format, 16 corrupt, 17 password, 18 conformance, 19 unsupported feature,
 * 21 processing, 22 exists, 23 permission, 24 HTTP, 25 retry).
 */
public class Fail extends RuntimeException {
    public final int code;

    public Fail(int code, String message) {
        super(message);
        this.code = code;
    }

    public Fail(int code, String message, Throwable cause) {
        super(message, cause);
        this.code = code;
    }
}
