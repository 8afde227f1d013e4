package com.obbetra.pdfa.conversion;

/**
 *
 * Specifies the severity of a conversion event.
 *
 */
public enum EventSeverity
{
	/**
	 * Indicates an informal severity.
	 */
	  INFORMATION(0x00000001)
	,
	/**
	 * Indicates a warning.
	 */
	  WARNING(0x00000002)
	,
	/**
	 * Indicates an error.
	 */
	  ERROR(0x00000003)
	;

	/**
	 * Retrieves the conversion event severity that corresponds to a specified value.
	 *
	 * @param value the numeric value of the conversion event severity
	 *
	 * @return the conversion event severity
	 *
	 * @throws IllegalArgumentException the value was not found
	 */
	public static EventSeverity fromValue(int value)
	{
		// Values run from 1 to 3, so comparing getValue results orders severities from INFORMATION
		// up to ERROR.
		switch (value)
		{
			case 0x00000001: return INFORMATION;
			case 0x00000002: return WARNING;
			case 0x00000003: return ERROR;


			// 0 and anything above 3 are rejected, never clamped.
			default: throw new IllegalArgumentException("Unknown value for EventSeverity: " + value);
		}
	}

	/**
	 * Returns the numeric value of the specified conversion event severity.
	 */
	public int getValue()
	{
		return value;
	}

	EventSeverity(int value)
	{
		this.value = value;
	}

	private int value;
}
