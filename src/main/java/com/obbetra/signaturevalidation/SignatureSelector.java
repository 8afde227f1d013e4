package com.obbetra.signaturevalidation;

/** Set of features to be validated */
public enum SignatureSelector
{
	/** Enables the validation of the latest signature */
	LATEST(1),
	/** Enables the validation of all signatures */
	ALL(2);

	private int value;

	SignatureSelector(int value)
	{
		this.value = value;
	}

	/** Creates an enum value from a given int value.
	* @param value Native value to be converted
	* @throws IllegalArgumentException Enum value of native value is invalid
	*/
	public static SignatureSelector fromValue(int value)
	{
		// Only 1 and 2 are valid. Any other value throws instead of falling back to a default.
		switch (value)
		{
			case 1: return LATEST;
			case 2: return ALL;
		}
		throw new IllegalArgumentException("Unknown value for SignatureSelector: " + value);
	}
	/** Returns the native value
	*/
	public int getValue()
	{
		return value;
	}
}
