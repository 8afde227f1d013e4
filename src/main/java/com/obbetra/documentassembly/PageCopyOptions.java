/*
 * Exposes page-copy settings held by a native object, reached through the long handle that
 * NativeObject keeps and getHandle returns. Every getter passes that handle to its native
 * counterpart and then converts the raw result: integers become enum constants through fromValue,
 * and booleans are returned as they are. Every setter sends the enum's integer value or the
 * boolean to native code and treats a false reply as a failure. All failures go through the same
 * check: if getLastErrorCode is 0, a generic RuntimeException is thrown; otherwise
 * throwLastRuntimeException is called.
 */
package com.obbetra.documentassembly;

import com.obbetra.internal.NativeObject;

/**
 * Holds no Java fields of its own; every option value lives on the native side behind the handle
 * inherited from NativeObject.
 */
public class PageCopyOptions extends NativeObject {
    /**
     * Wraps a handle that already exists rather than allocating a new native object.
     */
    protected PageCopyOptions(long handle) {
        super(handle);
    }

    /**
     * Public factory that wraps a handle created elsewhere; unlike the no-argument constructor, it
     * does not call newNative and does not check the handle.
     */
    public static PageCopyOptions createDynamicObject(long handle) {
        return new PageCopyOptions(handle);
    }

    /**
     * Initializes a new instance of the <c>PageCopyOptions</c> class.
     */
    public PageCopyOptions() {
        // The native allocation sits in a static helper because Java requires this(...) to be the
        // first statement, so the handle must be created and checked before the superclass
        // receives it.
        this(newHelper());
    }

    /**
     * Allocates the native object and turns a zero handle into an exception before the constructor
     * chain runs.
     */
    private static long newHelper() {
        long handle = newNative();
        if (handle == 0) {
            // A zero handle with error code 0 means failure without a recorded cause, so a generic
            // message is thrown; any other code goes to throwLastRuntimeException.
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
     * Copy strategy for links.
     */
    public CopyStrategy getLinks() {
        int value = getLinksNative(getHandle());
        // Zero may be a failure or a real result, so the error code decides: with code 0, the
        // value goes on to fromValue, and with any other code, throwLastRuntimeException is
        // called.
        if (value == 0) {
            switch (getLastErrorCode()) {
                case 0:
                    break;
                default:
                    throwLastRuntimeException();
                    break;
            }
        }
        // Maps the native integer back to a CopyStrategy constant; how unknown integers are
        // handled is up to CopyStrategy.fromValue.
        return CopyStrategy.fromValue(value);
    }

    public void setLinks(CopyStrategy value) {
        // Checked before value.getValue() is called, so a null argument produces an
        // IllegalArgumentException wrapping a NullPointerException instead of a bare
        // NullPointerException.
        if (value == null) {
            throw new IllegalArgumentException("Argument 'value' must not be null.", new NullPointerException("'value'"));
        }
        // Only the enum's integer code crosses to native code; a false return marks failure, and
        // the error code then chooses between the generic exception and the recorded one.
        if (!setLinksNative(getHandle(), value.getValue())) {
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
     * Copy strategy for form fields.
     */
    public CopyStrategy getFormFields() {
        int value = getFormFieldsNative(getHandle());
        // Same zero-means-check-the-error-code rule as getLinks, applied to the form field
        // strategy.
        if (value == 0) {
            switch (getLastErrorCode()) {
                case 0:
                    break;
                default:
                    throwLastRuntimeException();
                    break;
            }
        }
        return CopyStrategy.fromValue(value);
    }

    public void setFormFields(CopyStrategy value) {
        if (value == null) {
            throw new IllegalArgumentException("Argument 'value' must not be null.", new NullPointerException("'value'"));
        }
        // Sends the CopyStrategy integer code for form fields; failure is handled the same way as
        // in the other setters.
        if (!setFormFieldsNative(getHandle(), value.getValue())) {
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
     * Removal strategy for signed signatures.
     */
    public RemovalStrategy getSignedSignatures() {
        int value = getSignedSignaturesNative(getHandle());
        // A zero result with error code 0 still reaches fromValue, and RemovalStrategy.fromValue
        // has no case for 0, so it throws IllegalArgumentException("Unknown value for
        // RemovalStrategy: 0").
        if (value == 0) {
            switch (getLastErrorCode()) {
                case 0:
                    break;
                default:
                    throwLastRuntimeException();
                    break;
            }
        }
        // For example, a native result of 1 yields FLATTEN and 2 yields REMOVE; any other integer
        // throws IllegalArgumentException.
        return RemovalStrategy.fromValue(value);
    }

    public void setSignedSignatures(RemovalStrategy value) {
        if (value == null) {
            throw new IllegalArgumentException("Argument 'value' must not be null.", new NullPointerException("'value'"));
        }
        // RemovalStrategy codes are FLATTEN as 1 and REMOVE as 2, so setSignedSignatures(REMOVE)
        // passes 2 to native code.
        if (!setSignedSignaturesNative(getHandle(), value.getValue())) {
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
     * Copy strategy for unsigned signatures.
     */
    public CopyStrategy getUnsignedSignatures() {
        int value = getUnsignedSignaturesNative(getHandle());
        // Unsigned signatures use CopyStrategy, not the RemovalStrategy used for signed ones, but
        // the error check follows the same pattern.
        if (value == 0) {
            switch (getLastErrorCode()) {
                case 0:
                    break;
                default:
                    throwLastRuntimeException();
                    break;
            }
        }
        return CopyStrategy.fromValue(value);
    }

    public void setUnsignedSignatures(CopyStrategy value) {
        if (value == null) {
            throw new IllegalArgumentException("Argument 'value' must not be null.", new NullPointerException("'value'"));
        }
        if (!setUnsignedSignaturesNative(getHandle(), value.getValue())) {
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
     * Copy strategy for annotations.
     */
    public CopyStrategy getAnnotations() {
        int value = getAnnotationsNative(getHandle());
        // Zero is checked against the error code before conversion, the same as for the other
        // integer-backed getters.
        if (value == 0) {
            switch (getLastErrorCode()) {
                case 0:
                    break;
                default:
                    throwLastRuntimeException();
                    break;
            }
        }
        return CopyStrategy.fromValue(value);
    }

    public void setAnnotations(CopyStrategy value) {
        if (value == null) {
            throw new IllegalArgumentException("Argument 'value' must not be null.", new NullPointerException("'value'"));
        }
        if (!setAnnotationsNative(getHandle(), value.getValue())) {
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
     * Set to <c>true</c> to copy the outline items a page is associated with.
     */
    public boolean getCopyOutlineItems() {
        boolean value = getCopyOutlineItemsNative(getHandle());
        // False is a valid setting as well as the failure signal, so a false result with error
        // code 0 is returned as false; only a nonzero code leads to throwLastRuntimeException.
        if (!value) {
            switch (getLastErrorCode()) {
                case 0:
                    break;
                default:
                    throwLastRuntimeException();
                    break;
            }
        }
        return value;
    }

    public void setCopyOutlineItems(boolean value) {
        // Primitive boolean arguments cannot be null, so the boolean setters skip the argument
        // check and go straight to native code.
        if (!setCopyOutlineItemsNative(getHandle(), value)) {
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
     * Set to <c>true</c> to copy the associated files a page is linked to.
     */
    public boolean getCopyAssociatedFiles() {
        boolean value = getCopyAssociatedFilesNative(getHandle());
        // As with getCopyOutlineItems, a false result is only treated as an error when
        // getLastErrorCode is nonzero.
        if (!value) {
            switch (getLastErrorCode()) {
                case 0:
                    break;
                default:
                    throwLastRuntimeException();
                    break;
            }
        }
        return value;
    }

    public void setCopyAssociatedFiles(boolean value) {
        // A false reply from native code means the value was not stored; the error code then
        // selects the exception.
        if (!setCopyAssociatedFilesNative(getHandle(), value)) {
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
     * Set to <c>true</c> to copy the tagging information associated with a page.
     */
    public boolean getCopyLogicalStructure() {
        boolean value = getCopyLogicalStructureNative(getHandle());
        // A false result with no recorded error means logical structure copying is off.
        if (!value) {
            switch (getLastErrorCode()) {
                case 0:
                    break;
                default:
                    throwLastRuntimeException();
                    break;
            }
        }
        return value;
    }

    public void setCopyLogicalStructure(boolean value) {
        // Same failure handling as the other boolean setters: error code 0 leads to the generic
        // RuntimeException.
        if (!setCopyLogicalStructureNative(getHandle(), value)) {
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
     * Name conflict resolution for form fields on target pages.
     */
    public NameConflictResolution getFormFieldConflictResolution() {
        int value = getFormFieldConflictResolutionNative(getHandle());
        // The integer goes through NameConflictResolution.fromValue, so the set of accepted codes
        // is defined there.
        if (value == 0) {
            switch (getLastErrorCode()) {
                case 0:
                    break;
                default:
                    throwLastRuntimeException();
                    break;
            }
        }
        return NameConflictResolution.fromValue(value);
    }

    public void setFormFieldConflictResolution(NameConflictResolution value) {
        if (value == null) {
            throw new IllegalArgumentException("Argument 'value' must not be null.", new NullPointerException("'value'"));
        }
        // The null check above guarantees getValue() is safe to call here; the integer code is
        // what native code stores.
        if (!setFormFieldConflictResolutionNative(getHandle(), value.getValue())) {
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
     * Copy strategy for named destinations.
     */
    public NamedDestinationCopyStrategy getNamedDestinations() {
        int value = getNamedDestinationsNative(getHandle());
        // The named destination setting uses its own enum, NamedDestinationCopyStrategy, rather
        // than CopyStrategy; the zero check is the same.
        if (value == 0) {
            switch (getLastErrorCode()) {
                case 0:
                    break;
                default:
                    throwLastRuntimeException();
                    break;
            }
        }
        return NamedDestinationCopyStrategy.fromValue(value);
    }

    public void setNamedDestinations(NamedDestinationCopyStrategy value) {
        if (value == null) {
            throw new IllegalArgumentException("Argument 'value' must not be null.", new NullPointerException("'value'"));
        }
        // Passes the NamedDestinationCopyStrategy integer code; failure is reported like every
        // other setter.
        if (!setNamedDestinationsNative(getHandle(), value.getValue())) {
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
     * Optimize resources that are shared with other pages, but were not copied.
     */
    public boolean getOptimizeResources() {
        boolean value = getOptimizeResourcesNative(getHandle());
        // Returns false either as the stored setting or, when the error code is nonzero, not at
        // all, because throwLastRuntimeException is called.
        if (!value) {
            switch (getLastErrorCode()) {
                case 0:
                    break;
                default:
                    throwLastRuntimeException();
                    break;
            }
        }
        return value;
    }

    public void setOptimizeResources(boolean value) {
        // A false return triggers the shared check: error code 0 throws the generic
        // RuntimeException, and any other code calls throwLastRuntimeException.
        if (!setOptimizeResourcesNative(getHandle(), value)) {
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
     * The only static native method, since it runs before any instance or handle exists; every
     * other native takes the handle as an explicit argument.
     */
    private static native long newNative();

    /**
     * Integer-valued natives return enum codes, and 0 is the value that prompts the error-code
     * check in the getters.
     */
    private native int getLinksNative(long handle);

    /**
     * Setter natives report success as true; the Java side never reads their argument back.
     */
    private native boolean setLinksNative(long handle, int value);

    private native int getFormFieldsNative(long handle);

    private native boolean setFormFieldsNative(long handle, int value);

    private native int getSignedSignaturesNative(long handle);

    private native boolean setSignedSignaturesNative(long handle, int value);

    private native int getUnsignedSignaturesNative(long handle);

    private native boolean setUnsignedSignaturesNative(long handle, int value);

    private native int getAnnotationsNative(long handle);

    private native boolean setAnnotationsNative(long handle, int value);

    /**
     * Boolean getter natives overload false to mean both a false setting and a failure, which is
     * why the Java getters check the error code.
     */
    private native boolean getCopyOutlineItemsNative(long handle);

    private native boolean setCopyOutlineItemsNative(long handle, boolean value);

    private native boolean getCopyAssociatedFilesNative(long handle);

    private native boolean setCopyAssociatedFilesNative(long handle, boolean value);

    private native boolean getCopyLogicalStructureNative(long handle);

    private native boolean setCopyLogicalStructureNative(long handle, boolean value);

    private native int getFormFieldConflictResolutionNative(long handle);

    private native boolean setFormFieldConflictResolutionNative(long handle, int value);

    private native int getNamedDestinationsNative(long handle);

    private native boolean setNamedDestinationsNative(long handle, int value);

    private native boolean getOptimizeResourcesNative(long handle);

    /**
     * Native counterpart of setOptimizeResources; like all setter natives, it returns false when
     * the value could not be stored.
     */
    private native boolean setOptimizeResourcesNative(long handle, boolean value);
}
