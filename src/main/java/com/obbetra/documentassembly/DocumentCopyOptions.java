/*
 * Wraps a native options object that controls which document-level parts are copied when a
 * document is added to a `DocumentAssembler` via `append`. Each getter and setter passes this
 * object's handle to a native function. Native errors are read back through the last error code.
 * An instance either comes from the public constructor, which creates a new native object, or from
 * `createDynamicObject`, which wraps a handle that already exists.
 */
package com.obbetra.documentassembly;

import com.obbetra.internal.NativeObject;

/** Extended options for <c>DocumentAssembler.append</c>. */
public class DocumentCopyOptions extends NativeObject {
    /**
     * Wraps an existing handle without checking it; both `createDynamicObject` and the public
     * constructor reach `NativeObject` through here.
     */
    protected DocumentCopyOptions(long handle) {
        super(handle);
    }

    /**
     * Creates a new dynamic instance of DocumentCopyOptions.
     *
     * @param handle
     *            the native handle to wrap
     * @return the newly created DocumentCopyOptions
     */
    public static DocumentCopyOptions createDynamicObject(long handle) {
        return new DocumentCopyOptions(handle);
    }

    /**
     * Initializes a new instance of default document copy options for DocumentAssembler.
     */
    public DocumentCopyOptions() {
        // `newHelper` has to produce the handle before the superclass constructor runs, because
        // the handle is the argument to `this(...)`. A failed native creation therefore throws
        // here instead of yielding an instance with a zero handle.
        this(DocumentCopyOptions.newHelper());
    }

    private static long newHelper() {
        long pObj = DocumentCopyOptions.newNative();
        // A zero handle means creation failed. If the last error code is 0, no cause was recorded,
        // so a generic `RuntimeException` is thrown. Any other code is rethrown by
        // `throwLastRuntimeException`.
        if (pObj == 0L) {
            switch (getLastErrorCode()) {
                case 0:
                    throw new RuntimeException("An unexpected error occurred");
                default:
                    throwLastRuntimeException();
                    break;
            }
        }
        return pObj;
    }

    private static native long newNative();

    /**
     * Copies document metadata like author, title, etc..
     */
    public boolean getCopyMetadata() {
        boolean res = getCopyMetadataNative(this.getHandle());
        // `false` is a legitimate value for this flag, so a `false` result alone is not treated as
        // an error. Only a nonzero last error code turns it into an exception; with code 0 the
        // `false` is returned as the setting.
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

    private native boolean getCopyMetadataNative(long objHandleP);

    public void setCopyMetadata(boolean value) {
        // The native setter's return value only signals success, so `false` always means failure.
        // Unlike in the getters, error code 0 still leads to a `RuntimeException` rather than
        // being ignored.
        if (!setCopyMetadataNative(this.getHandle(), value)) {
            switch (getLastErrorCode()) {
                case 0:
                    throw new RuntimeException("An unexpected error occurred");
                default:
                    throwLastRuntimeException();
                    break;
            }
        }
    }

    private native boolean setCopyMetadataNative(long objHandleP, boolean value);

    /**
     * Copies document output intents. If set to <c>false</c>, no output intent will be copied.
     */
    public boolean getCopyOutputIntent() {
        boolean res = getCopyOutputIntentNative(this.getHandle());
        // Same rule as `getCopyMetadata`: `false` plus error code 0 means the output intent is not
        // copied, not that the call failed.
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

    private native boolean getCopyOutputIntentNative(long objHandleP);

    public void setCopyOutputIntent(boolean value) {
        if (!setCopyOutputIntentNative(this.getHandle(), value)) {
            switch (getLastErrorCode()) {
                case 0:
                    throw new RuntimeException("An unexpected error occurred");
                default:
                    throwLastRuntimeException();
                    break;
            }
        }
    }

    private native boolean setCopyOutputIntentNative(long objHandleP, boolean value);

    /**
     * Copies viewer settings.
     */
    public boolean getCopyViewerSettings() {
        boolean res = getCopyViewerSettingsNative(this.getHandle());
        // Same error handling as the other getters: only a nonzero error code makes `false` an
        // exception.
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

    private native boolean getCopyViewerSettingsNative(long objHandleP);

    public void setCopyViewerSettings(boolean value) {
        if (!setCopyViewerSettingsNative(this.getHandle(), value)) {
            switch (getLastErrorCode()) {
                case 0:
                    throw new RuntimeException("An unexpected error occurred");
                default:
                    throwLastRuntimeException();
                    break;
            }
        }
    }

    private native boolean setCopyViewerSettingsNative(long objHandleP, boolean value);

    /**
     * Copies document level embedded files.
     */
    public boolean getCopyEmbeddedFiles() {
        boolean res = getCopyEmbeddedFilesNative(this.getHandle());
        // Same rule as the other getters: `false` with error code 0 is returned as a normal value.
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

    private native boolean getCopyEmbeddedFilesNative(long objHandleP);

    public void setCopyEmbeddedFiles(boolean value) {
        // Every setter in this class follows the same rule: `false` from native throws, even when
        // no error code was recorded.
        if (!setCopyEmbeddedFilesNative(this.getHandle(), value)) {
            switch (getLastErrorCode()) {
                case 0:
                    throw new RuntimeException("An unexpected error occurred");
                default:
                    throwLastRuntimeException();
                    break;
            }
        }
    }

    private native boolean setCopyEmbeddedFilesNative(long objHandleP, boolean value);
}
