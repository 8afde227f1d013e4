package com.obbetra.sign;

/**
 * Category of a warning reported to a WarningListener.
 */
public
enum WarningCategory {
	/**
	 * PDF/A has been removed from the document
	 */
	PDF_A_REMOVED(1),
	/**
	 * Signed document encryption is unchanged.
	 */
	SIGNED_DOC_ENCRYPTION_UNCHANGED(2),
	/**
	 * Adding validation information failed.
	 */
	ADD_VALIDATION_INFORMATION_FAILED(3);

	private int value;

	private WarningCategory(int value) {
		this.value = value;
	}

	/**
	 * Translates the integer codes used by the native layer. Any value other than 1 to 3 throws
	 * IllegalArgumentException.
	 */
	public static WarningCategory fromValue(int value) {
		switch (value) {
		case 1:
			return PDF_A_REMOVED;
		case 2:
			return SIGNED_DOC_ENCRYPTION_UNCHANGED;
		case 3:
			return ADD_VALIDATION_INFORMATION_FAILED;
		default:
			throw new IllegalArgumentException("Unknown value for WarningCategory: " + value);
		}
	}

	/**
	 * Returns the integer code shared with the native layer, for example 2 for
	 * SIGNED_DOC_ENCRYPTION_UNCHANGED.
	 */
	public int getValue() {
		return this.value;
	}

}
