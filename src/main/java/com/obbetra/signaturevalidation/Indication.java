package com.obbetra.signaturevalidation;

/** Indication represents the indication of the verification of an artefact */
public enum Indication
{
	/** The signature or time-stamp is considered to be valid */
	VALID(1),
	/** The signature or time-stamp is considered to be invalid */
	INVALID(2),
	/** The validity of the signature or time-stamp could not be evaluated */
	INDETERMINATE(3);

	/**
	 * Native code that fromValue maps back to this constant.
	 */
	private int value;

	Indication(int value)
	{
		this.value = value;
	}

	/** Creates an enum value from a given int value.
	* @param value Native value to be converted
	* @throws IllegalArgumentException Enum value of native value is invalid
	*/
	public static Indication fromValue(int value)
	{
		// Only codes 1 to 3 are known. Any other value, including 0, throws rather than
		// defaulting.
		switch (value)
		{
			case 1: return VALID;
			case 2: return INVALID;
			case 3: return INDETERMINATE;
		}
		throw new IllegalArgumentException("Unknown value for Indication: " + value);
	}
	/** Returns the native value
	*/
	public int getValue()
	{
		return value;
	}
}
