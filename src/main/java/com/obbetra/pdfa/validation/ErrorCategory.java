package com.obbetra.pdfa.validation;

/**
 *
 * Specifies the category of an error.
 *
 */
public enum ErrorCategory
{
	/**
	 * Specifies an error related to syntax or structure of the file format.
	 */
	  FORMAT(0x00000001)
	,
	/**
	 * Specifies an error related to syntax or structure PDF objects.
	 */
	  PDF(0x00000002)
	,
	/**
	 * Specifies an error related to encryption.
	 */
	  ENCRYPTION(0x00000004)
	,
	/**
	 * Specifies an error related to colors.
	 */
	  COLOR(0x00000008)
	,
	/**
	 * Specifies an error related to rendering.
	 */
	  RENDERING(0x00000010)
	,
	/**
	 * Specifies an error related to an alternate image representation of a page image.
	 */
	  ALTERNATE(0x00000020)
	,
	/**
	 * Specifies an error related to PostScript.
	 */
	  POST_SCRIPT(0x00000040)
	,
	/**
	 * Specifies an error related to an external dependency.
	 */
	  EXTERNAL(0x00000080)
	,
	/**
	 * Specifies an error related to font subsets or fonts.
	 */
	  FONT(0x00000100)
	,
	/**
	 * Specifies an error related to a missing or inconsistent meaning in Unicode.
	 */
	  UNICODE(0x00000200)
	,
	/**
	 * Specifies an error related to transparency.
	 */
	  TRANSPARENCY(0x00000400)
	,
	/**
	 * Specifies an error related to an unsupported annotation.
	 */
	  UNSUPPORTED_ANNOTATION(0x00000800)
	,
	/**
	 * Specifies an error related to multimedia.
	 */
	  MULTIMEDIA(0x00001000)
	,
	/**
	 * Specifies an error related to printing.
	 */
	  PRINT(0x00002000)
	,
	/**
	 * Specifies an error related to appearance.
	 */
	  APPEARANCE(0x00004000)
	,
	/**
	 * Specifies an error related to an action.
	 */
	  ACTION(0x00008000)
	,
	/**
	 * Specifies an error related to document metadata.
	 */
	  METADATA(0x00010000)
	,
	/**
	 * Specifies an error related to document structure.
	 */
	  STRUCTURE(0x00020000)
	,
	/**
	 * Specifies an error related to optional content.
	 */
	  OPTIONAL_CONTENT(0x00040000)
	,
	/**
	 * Specifies an error related to an embedded file.
	 */
	  EMBEDDED_FILE(0x00080000)
	,
	/**
	 * Specifies an error related to signatures.
	 */
	  SIGNATURE(0x00100000)
	,
	/**
	 * Specifies an error related to custom behavior.
	 */
	  CUSTOM(0x40000000)
	;

	/**
	 * Retrieves the error category that corresponds to a specified value.
	 *
	 * @param value the numeric value of the error category
	 *
	 * @return the error category
	 *
	 * @throws IllegalArgumentException the value was not found
	 */
	public static ErrorCategory fromValue(int value)
	{
		// Every value is a single bit, for example FONT is 0x100 (bit 8), so categories can be
		// combined in a mask; fromValue accepts only single bits and throws for a combined mask
		// such as 0x3.
		switch (value)
		{
			case 0x00000001: return FORMAT;
			case 0x00000002: return PDF;
			case 0x00000004: return ENCRYPTION;
			case 0x00000008: return COLOR;
			case 0x00000010: return RENDERING;
			case 0x00000020: return ALTERNATE;
			case 0x00000040: return POST_SCRIPT;
			case 0x00000080: return EXTERNAL;
			case 0x00000100: return FONT;
			case 0x00000200: return UNICODE;
			case 0x00000400: return TRANSPARENCY;
			case 0x00000800: return UNSUPPORTED_ANNOTATION;
			case 0x00001000: return MULTIMEDIA;
			case 0x00002000: return PRINT;
			case 0x00004000: return APPEARANCE;
			case 0x00008000: return ACTION;
			case 0x00010000: return METADATA;
			case 0x00020000: return STRUCTURE;
			case 0x00040000: return OPTIONAL_CONTENT;
			case 0x00080000: return EMBEDDED_FILE;
			case 0x00100000: return SIGNATURE;
			// CUSTOM uses bit 30 (0x40000000) and leaves room for new categories between bit 21
			// and bit 29; bit 31 would make the int negative.
			case 0x40000000: return CUSTOM;


			// Masks holding more than one bit, and 0, end up here.
			default: throw new IllegalArgumentException("Unknown value for ErrorCategory: " + value);
		}
	}

	/**
	 * Returns the numeric value of the specified error category.
	 */
	public int getValue()
	{
		return value;
	}

	ErrorCategory(int value)
	{
		this.value = value;
	}

	/**
	 * A new category needs an unused single bit, both here and as a case in fromValue.
	 */
	private int value;
}
