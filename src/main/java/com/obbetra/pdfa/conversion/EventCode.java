package com.obbetra.pdfa.conversion;

/**
 *
 * Specifies the type of a conversion event.
 *
 */
public enum EventCode
{
	/**
	 * Specifies a generic conversion event that has no dedicated event type.
	 */
	  GENERIC(0x00000001)
	,
	/**
	 * Specifies that an embedded XFA stream was removed during PDF/A conversion.
	 */
	  REMOVED_XFA(0x01000000)
	,
	/**
	 * Specifies a non-embedded font with ordering Identity.
	 */
	  FONT_NON_EMBEDDED_ORDERING_IDENTITY(0x01000001)
	,
	/**
	 * Specifies a font that  was not converted to nominal because rotation is not supported
	 */
	  FONT_NO_ROTATE(0x01000002)
	,
	/**
	 * Specifies a font that  was not converted to nominal because italic simulation is not supported
	 */
	  FONT_NO_ITALIC_SIMULATION(0x01000003)
	,
	/**
	 * Specifies that a number value exceeded the allowed range and was clipped.
	 */
	  CLIPPED_NUMBER_VALUE(0x01000004)
	,
	/**
	 * Specifies that an invalid value for the image size was recovered.
	 */
	  RECOVERED_IMAGE_SIZE(0x02000000)
	,
	/**
	 * Specifies that a font was repaired during PDF/A conversion.
	 */
	  REPAIRED_FONT(0x02000001)
	,
	/**
	 * Specifies that an existing output intent of the document was copied.
	 */
	  COPIED_OUTPUT_INTENT(0x03000000)
	,
	/**
	 * Specifies that the output intent was set to a specified value.
	 */
	  SET_OUTPUT_INTENT(0x03000001)
	,
	/**
	 * Specifies that a new output intent has been created.
	 */
	  GENERATED_OUTPUT_INTENT(0x03000002)
	,
	/**
	 * Specifies that the output intent was set to a specified value that has an ICC color profile.
	 */
	  SET_COLOR_PROFILE(0x03000003)
	,
	/**
	  * Specifies that a new generic output intent with an ICC color profile has been created.
	  */
	  GENERATED_COLOR_PROFILE(0x03000004)
	,
	/**
	  * Specifies that a new generic output intent has been created and calibrated colorspaces have been created.
	  */
	  CREATED_CALIBRATED(0x03000005)
	,
	/**
	 * Specifies that a colorant was renamed during PDF/A conversion.
	 */
	  RENAMED_COLORANT(0x04000000)
	,
	/**
	 * Specifies that a name collision occurred with a colorant during PDF/A conversion.
	 */
	  RESOLVED_COLORANT_COLLISION(0x04000001)
	,
	/**
	 * Specifies that a font was embeded during PDF/A conversion.
	 */
	  EMBEDED_FONT(0x06000000)
	,
	/**
	 * Specifies that a font was substituted with another.
	 */
	  SUBSTITUTED_FONT(0x07000000)
	,
	/**
	 * Specifies that a multiple master font was substituted with standard instance.
	 */
	  SUBSTITUTED_MULTIPLE_MASTER(0x07000001)
	,
	/**
	 * Specifies a transparent annotation that has been converted to invisible stamp annotation.
	 */
	  CONVERTED_TO_STAMP(0x09000000)
	,
	/**
	 * Specifies that the values of title, author, subject or keywords were removed from the document information dictionary.
	 */
	  REMOVED_DOCUMENT_METADATA(0x0C000000)
	,
	/**
	 * Specifies that an embedded file was copied.
	 */
	  COPIED_EMBEDDED_FILE(0x0F000000)
	,
	/**
	 * Specifies the start of the conversion process of an embedded file.
	 */
	  CONVERTING_EMBEDDED_FILE_START(0x0F000001)
	,
	/**
	 * Specifies the successful end of the conversion process of an embedded file.
	 */
	  CONVERTING_EMBEDDED_FILE_SUCCESS(0x0F000002)
	,
	/**
	 * Specifies a change to the initial document.
	 */
	  CHANGED_TO_INITIAL_DOCUMENT(0x10000000)
	,
	/**
	 * Specifies that converting one of the embedded files failed.
	 */
	  CONVERTING_EMBEDDED_FILE_ERROR(0x10000001)
	,
	/**
	 * Specifies that one of the embedded files was removed.
	 */
	  REMOVED_EMBEDDED_FILE(0x10000002)
	,
	/**
	 * Specifies that a file attachment annotation was removed.
	 */
	  REMOVED_FILE_ATTACHMENT_ANNOTATION(0x10000003)
	;

	/**
	 * Retrieves the conversion event code that corresponds to a specified value.
	 *
	 * @param value the numeric value of the conversion event code
	 *
	 * @return the conversion event code
	 *
	 * @throws IllegalArgumentException the value was not found
	 */
	public static EventCode fromValue(int value)
	{
		// The switch must list exactly the constructor values below; a constant added without its
		// case here makes fromValue throw for a value that getValue can return.
		switch (value)
		{
			// Values are grouped by their high byte, for example 0x01000000 to 0x01000004 share
			// 0x01; a new code in an existing group takes the next free low value.
			case 0x00000001: return GENERIC;
			case 0x01000000: return REMOVED_XFA;
			case 0x01000001: return FONT_NON_EMBEDDED_ORDERING_IDENTITY;
			case 0x01000002: return FONT_NO_ROTATE;
			case 0x01000003: return FONT_NO_ITALIC_SIMULATION;
			case 0x01000004: return CLIPPED_NUMBER_VALUE;
			case 0x02000000: return RECOVERED_IMAGE_SIZE;
			case 0x02000001: return REPAIRED_FONT;
			case 0x03000000: return COPIED_OUTPUT_INTENT;
			case 0x03000001: return SET_OUTPUT_INTENT;
			case 0x03000002: return GENERATED_OUTPUT_INTENT;
			case 0x03000003: return SET_COLOR_PROFILE;
			case 0x03000004: return GENERATED_COLOR_PROFILE;
			case 0x03000005: return CREATED_CALIBRATED;
			case 0x04000000: return RENAMED_COLORANT;
			case 0x04000001: return RESOLVED_COLORANT_COLLISION;
			case 0x06000000: return EMBEDED_FONT;
			case 0x07000000: return SUBSTITUTED_FONT;
			case 0x07000001: return SUBSTITUTED_MULTIPLE_MASTER;
			case 0x09000000: return CONVERTED_TO_STAMP;
			case 0x0C000000: return REMOVED_DOCUMENT_METADATA;
			case 0x0F000000: return COPIED_EMBEDDED_FILE;
			case 0x0F000001: return CONVERTING_EMBEDDED_FILE_START;
			case 0x0F000002: return CONVERTING_EMBEDDED_FILE_SUCCESS;
			case 0x10000000: return CHANGED_TO_INITIAL_DOCUMENT;
			case 0x10000001: return CONVERTING_EMBEDDED_FILE_ERROR;
			case 0x10000002: return REMOVED_EMBEDDED_FILE;
			case 0x10000003: return REMOVED_FILE_ATTACHMENT_ANNOTATION;


			// Any int with no matching constant, including 0 and negative values, is rejected
			// rather than mapped to GENERIC.
			default: throw new IllegalArgumentException("Unknown value for EventCode: " + value);
		}
	}

	/**
	 * Returns the numeric value of the specified conversion event code.
	 */
	public int getValue()
	{
		// This is the number fromValue accepts, so fromValue(c.getValue()) returns c for every
		// constant.
		return value;
	}

	/**
	 * Constants are matched only by this value, never by ordinal, so reordering the declarations
	 * keeps existing values valid.
	 */
	EventCode(int value)
	{
		this.value = value;
	}

	/**
	 * Each constant needs a distinct value; a duplicate would make the switch in fromValue fail to
	 * compile.
	 */
	private int value;
}
