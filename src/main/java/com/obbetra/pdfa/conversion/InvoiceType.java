package com.obbetra.pdfa.conversion;

/**
 *
 * Specifies the format of an embedded invoice.
 *
 */
public enum InvoiceType
{
	/**
	 * Specifies that the embedded invoice is a  ZUGFeRD invoice.
	 */
	  ZUGFERD(0x00000001)
	,
	/**
	 * Specifies that the embedded invoice is a  factur-X invoice.
	 */
	  FACTUR_X(0x00000002)
	;

	/**
	 * Retrieves the invoice type that corresponds to a specified value.
	 *
	 * @param value the numeric value of the invoice type
	 *
	 * @return the invoice type
	 *
	 * @throws IllegalArgumentException the value was not found
	 */
	public static InvoiceType fromValue(int value)
	{
		// Each case has to match a constructor value exactly, or the round trip through getValue
		// breaks.
		switch (value)
		{
			case 0x00000001: return ZUGFERD;
			case 0x00000002: return FACTUR_X;


			// 0 is not a valid invoice type and throws like any other unknown value.
			default: throw new IllegalArgumentException("Unknown value for InvoiceType: " + value);
		}
	}

	/**
	 * Returns the numeric value of the specified invoice type.
	 */
	public int getValue()
	{
		return value;
	}

	InvoiceType(int value)
	{
		this.value = value;
	}

	private int value;
}
