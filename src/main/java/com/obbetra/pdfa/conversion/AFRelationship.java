package com.obbetra.pdfa.conversion;

/**
 *
 * Specifies the relationship of an associated file to the document or to the part it is associated
 * with (the AFRelationship entry of its file specification).
 *
 */
public enum AFRelationship
{
	/**
	 * The file is original source material for the associated content.
	 */
	  SOURCE(0x00000001)
	,
	/**
	 * The file is information used to derive a visual presentation, such as for a table or a graph.
	 */
	  DATA(0x00000002)
	,
	/**
	 * The file is an alternative representation of content, for example audio.
	 */
	  ALTERNATIVE(0x00000003)
	,
	/**
	 * The file is a supplemental representation of the original source or data that may be more
	 * easily consumable.
	 */
	  SUPPLEMENT(0x00000004)
	,
	/**
	 * The file is a relationship that is not known or cannot be described with the other values.
	 */
	  UNSPECIFIED(0x00000005)
	;

	/**
	 * Retrieves the relationship that corresponds to a specified value.
	 *
	 * @param value the numeric value of the relationship
	 *
	 * @return the relationship
	 *
	 * @throws IllegalArgumentException the value was not found
	 */
	public static AFRelationship fromValue(int value)
	{
		// These numbers start at 1 and are the constants' own values, not ordinal(). An unknown
		// value throws here instead of returning null.
		switch (value)
		{
			case 0x00000001: return SOURCE;
			case 0x00000002: return DATA;
			case 0x00000003: return ALTERNATIVE;
			case 0x00000004: return SUPPLEMENT;
			case 0x00000005: return UNSPECIFIED;

			default: throw new IllegalArgumentException("Unknown value for AFRelationship: " + value);
		}
	}

	/**
	 * Returns the numeric value of the specified relationship.
	 */
	public int getValue()
	{
		return value;
	}

	AFRelationship(int value)
	{
		this.value = value;
	}

	/**
	 * This is set once in the constructor. fromValue must list every constant's value, or that
	 * constant cannot be read back.
	 */
	private int value;
}
