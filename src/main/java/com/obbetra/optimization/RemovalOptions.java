/*
 * Wraps a native options object: every getter and setter passes the stored handle to a private
 * native method and turns a failure result into an exception using the library's last error code.
 * The four strategy properties travel as integer codes, converted with fromValue on read and
 * getValue on write; the seven remove flags travel as booleans. Getters treat a zero or false
 * result only as a possible failure and throw only when an error code is set, while setters treat
 * every false as a failure. Instances only wrap handles given to createDynamicObject or the
 * protected constructor.
 */
package com.obbetra.optimization;

import com.obbetra.internal.NativeObject;

/**
 * Settings for removing or flattening content, owned by a profile; instances come from native
 * handles only, since there is no public constructor.
 */
public class RemovalOptions extends NativeObject {
	
	protected RemovalOptions(long nativeHandle) {
		super(nativeHandle);
	}
	
	public static RemovalOptions createDynamicObject(long nativeHandle) {
		return new RemovalOptions(nativeHandle);
	}

	/**
	 * How annotations are handled: copied as they are, or flattened into the page content.
	 */
	public ConversionStrategy getAnnotations() {
		int result = getAnnotationsNative(getHandle());
		// 0 is both the native failure value and a possible code, so the last error code decides:
		// code 0 means no error and the 0 goes on to fromValue, while any other code throws.
		if (result == 0) {
			switch (NativeObject.getLastErrorCode()) {
				case 0: break;
				default: NativeObject.throwLastRuntimeException();
			}

		}
		// Converts the int code back to the enum, but only after the error check has passed.
		return ConversionStrategy.fromValue(result);
	}
	public void setAnnotations(ConversionStrategy value) {
		// Null is rejected before the handle is used, with a NullPointerException naming the
		// argument as the cause.
		if (value == null) throw new IllegalArgumentException("Argument 'value' must not be null.", new NullPointerException("'value'"));
		// The enum crosses to native code as the integer from getValue.
		if (!setAnnotationsNative(getHandle(), value.getValue())) {
			switch (NativeObject.getLastErrorCode()) {
				// A setter's false is always a failure, so code 0 here means a failure without
				// details and throws the generic RuntimeException.
				case 0: throw new RuntimeException("An unexpected error occurred");
				default: NativeObject.throwLastRuntimeException();
			}
		}
		
	}

	/**
	 * How form fields are handled: copied as they are, or flattened into the page content.
	 */
	public ConversionStrategy getFormFields() {
		int result = getFormFieldsNative(getHandle());
		// Uses the same ambiguous-0 check as getAnnotations.
		if (result == 0) {
			switch (NativeObject.getLastErrorCode()) {
				case 0: break;
				default: NativeObject.throwLastRuntimeException();
			}

		}
		return ConversionStrategy.fromValue(result);
	}
	public void setFormFields(ConversionStrategy value) {
		if (value == null) throw new IllegalArgumentException("Argument 'value' must not be null.", new NullPointerException("'value'"));
		// The form field strategy is sent as its integer code; false from native means the call
		// failed.
		if (!setFormFieldsNative(getHandle(), value.getValue())) {
			switch (NativeObject.getLastErrorCode()) {
				case 0: throw new RuntimeException("An unexpected error occurred");
				default: NativeObject.throwLastRuntimeException();
			}
		}
		
	}

	/**
	 * How link annotations are handled: copied as they are, or flattened into the page content.
	 */
	public ConversionStrategy getLinks() {
		int result = getLinksNative(getHandle());
		if (result == 0) {
			switch (NativeObject.getLastErrorCode()) {
				case 0: break;
				default: NativeObject.throwLastRuntimeException();
			}

		}
		// The link strategy is read with the same conversion as annotations and form fields.
		return ConversionStrategy.fromValue(result);
	}
	public void setLinks(ConversionStrategy value) {
		if (value == null) throw new IllegalArgumentException("Argument 'value' must not be null.", new NullPointerException("'value'"));
		if (!setLinksNative(getHandle(), value.getValue())) {
			switch (NativeObject.getLastErrorCode()) {
				case 0: throw new RuntimeException("An unexpected error occurred");
				default: NativeObject.throwLastRuntimeException();
			}
		}
		
	}

	/**
	 * How the appearances of signed signature fields are handled: flattened into the page content,
	 * or removed.
	 */
	public RemovalStrategy getRemoveSignatureAppearances() {
		// Uses RemovalStrategy, not ConversionStrategy; its code still travels as an int, and 0 is
		// read as a possible failure.
		int result = getRemoveSignatureAppearancesNative(getHandle());
		if (result == 0) {
			switch (NativeObject.getLastErrorCode()) {
				case 0: break;
				default: NativeObject.throwLastRuntimeException();
			}

		}
		// For example, a native result of 0 with error code 0 is passed to
		// RemovalStrategy.fromValue as 0.
		return RemovalStrategy.fromValue(result);
	}
	public void setRemoveSignatureAppearances(RemovalStrategy value) {
		// The null check comes first so that value.getValue() cannot throw a NullPointerException.
		if (value == null) throw new IllegalArgumentException("Argument 'value' must not be null.", new NullPointerException("'value'"));
		if (!setRemoveSignatureAppearancesNative(getHandle(), value.getValue())) {
			switch (NativeObject.getLastErrorCode()) {
				case 0: throw new RuntimeException("An unexpected error occurred");
				default: NativeObject.throwLastRuntimeException();
			}
		}
		
	}

	/**
	 * Whether alternate images (for printing or screen) are removed.
	 */
	public boolean getRemoveAlternateImages() {
		boolean result = getRemoveAlternateImagesNative(getHandle());
		// false is a legal setting too, so it counts as failure only when the last error code is
		// nonzero; for example, false with code 0 returns false.
		if (!result) {
			switch (NativeObject.getLastErrorCode()) {
				case 0: break;
				default: NativeObject.throwLastRuntimeException();
			}

		}
		return result;
	}
	public void setRemoveAlternateImages(boolean value) {
		// The boolean goes to native code unchanged; only a false result triggers the error
		// lookup.
		if (!setRemoveAlternateImagesNative(getHandle(), value)) {
			switch (NativeObject.getLastErrorCode()) {
				case 0: throw new RuntimeException("An unexpected error occurred");
				default: NativeObject.throwLastRuntimeException();
			}
		}
		
	}

	/**
	 * Whether article threads are removed.
	 */
	public boolean getRemoveArticleThreads() {
		boolean result = getRemoveArticleThreadsNative(getHandle());
		// As with every boolean getter here, false plus error code 0 is read as the real value.
		if (!result) {
			switch (NativeObject.getLastErrorCode()) {
				case 0: break;
				default: NativeObject.throwLastRuntimeException();
			}

		}
		return result;
	}
	public void setRemoveArticleThreads(boolean value) {
		if (!setRemoveArticleThreadsNative(getHandle(), value)) {
			switch (NativeObject.getLastErrorCode()) {
				case 0: throw new RuntimeException("An unexpected error occurred");
				default: NativeObject.throwLastRuntimeException();
			}
		}
		
	}

	/**
	 * Whether the document's XMP metadata streams are removed.
	 */
	public boolean getRemoveMetadata() {
		boolean result = getRemoveMetadataNative(getHandle());
		if (!result) {
			switch (NativeObject.getLastErrorCode()) {
				case 0: break;
				default: NativeObject.throwLastRuntimeException();
			}

		}
		return result;
	}
	public void setRemoveMetadata(boolean value) {
		// On failure with a nonzero code, throwLastRuntimeException raises the native error.
		if (!setRemoveMetadataNative(getHandle(), value)) {
			switch (NativeObject.getLastErrorCode()) {
				case 0: throw new RuntimeException("An unexpected error occurred");
				default: NativeObject.throwLastRuntimeException();
			}
		}
		
	}

	/**
	 * Whether output intents are removed.
	 */
	public boolean getRemoveOutputIntents() {
		boolean result = getRemoveOutputIntentsNative(getHandle());
		if (!result) {
			switch (NativeObject.getLastErrorCode()) {
				case 0: break;
				default: NativeObject.throwLastRuntimeException();
			}

		}
		// The output intents flag is returned as read once the error check passes.
		return result;
	}
	public void setRemoveOutputIntents(boolean value) {
		if (!setRemoveOutputIntentsNative(getHandle(), value)) {
			switch (NativeObject.getLastErrorCode()) {
				case 0: throw new RuntimeException("An unexpected error occurred");
				default: NativeObject.throwLastRuntimeException();
			}
		}
		
	}

	/**
	 * Whether page piece information (private data of the creating application) is removed.
	 */
	public boolean getRemovePieceInfo() {
		// false with any nonzero error code, such as 2, goes to throwLastRuntimeException, while
		// code 0 returns false.
		boolean result = getRemovePieceInfoNative(getHandle());
		if (!result) {
			switch (NativeObject.getLastErrorCode()) {
				case 0: break;
				default: NativeObject.throwLastRuntimeException();
			}

		}
		return result;
	}
	public void setRemovePieceInfo(boolean value) {
		if (!setRemovePieceInfoNative(getHandle(), value)) {
			switch (NativeObject.getLastErrorCode()) {
				case 0: throw new RuntimeException("An unexpected error occurred");
				default: NativeObject.throwLastRuntimeException();
			}
		}
		
	}

	/**
	 * Whether the logical structure tree is removed.
	 */
	public boolean getRemoveStructureTree() {
		boolean result = getRemoveStructureTreeNative(getHandle());
		if (!result) {
			switch (NativeObject.getLastErrorCode()) {
				case 0: break;
				default: NativeObject.throwLastRuntimeException();
			}

		}
		return result;
	}
	public void setRemoveStructureTree(boolean value) {
		// Unlike the image2pdf setters, these setters have no IllegalArgumentException case; they
		// only tell code 0 apart from nonzero codes.
		if (!setRemoveStructureTreeNative(getHandle(), value)) {
			switch (NativeObject.getLastErrorCode()) {
				case 0: throw new RuntimeException("An unexpected error occurred");
				default: NativeObject.throwLastRuntimeException();
			}
		}
		
	}

	/**
	 * Whether page thumbnails are removed.
	 */
	public boolean getRemoveThumbnails() {
		// Uses the same rule as the other boolean getters: false with error code 0 is a valid
		// answer.
		boolean result = getRemoveThumbnailsNative(getHandle());
		if (!result) {
			switch (NativeObject.getLastErrorCode()) {
				case 0: break;
				default: NativeObject.throwLastRuntimeException();
			}

		}
		return result;
	}
	public void setRemoveThumbnails(boolean value) {
		if (!setRemoveThumbnailsNative(getHandle(), value)) {
			switch (NativeObject.getLastErrorCode()) {
				case 0: throw new RuntimeException("An unexpected error occurred");
				default: NativeObject.throwLastRuntimeException();
			}
		}
		
	}

	/**
	 * Each native method takes the handle first. Getters return int codes or booleans, and setters
	 * return false on failure, as the checks above read them.
	 */
	private native int getAnnotationsNative(long hobject);
	private native boolean setAnnotationsNative(long hobject, int value);
	private native int getFormFieldsNative(long hobject);
	private native boolean setFormFieldsNative(long hobject, int value);
	private native int getLinksNative(long hobject);
	private native boolean setLinksNative(long hobject, int value);
	private native int getRemoveSignatureAppearancesNative(long hobject);
	private native boolean setRemoveSignatureAppearancesNative(long hobject, int value);
	private native boolean getRemoveAlternateImagesNative(long hobject);
	private native boolean setRemoveAlternateImagesNative(long hobject, boolean value);
	private native boolean getRemoveArticleThreadsNative(long hobject);
	private native boolean setRemoveArticleThreadsNative(long hobject, boolean value);
	private native boolean getRemoveMetadataNative(long hobject);
	private native boolean setRemoveMetadataNative(long hobject, boolean value);
	private native boolean getRemoveOutputIntentsNative(long hobject);
	private native boolean setRemoveOutputIntentsNative(long hobject, boolean value);
	private native boolean getRemovePieceInfoNative(long hobject);
	private native boolean setRemovePieceInfoNative(long hobject, boolean value);
	private native boolean getRemoveStructureTreeNative(long hobject);
	private native boolean setRemoveStructureTreeNative(long hobject, boolean value);
	private native boolean getRemoveThumbnailsNative(long hobject);
	private native boolean setRemoveThumbnailsNative(long hobject, boolean value);
}
