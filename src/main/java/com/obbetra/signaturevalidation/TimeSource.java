package com.obbetra.signaturevalidation;

import com.obbetra.internal.Flag;

/** TimeSource tells where a validation time comes from */
public enum TimeSource implements Flag
{
	/** A time-stamp that proves the signature existed at that time */
	PROOF_OF_EXISTENCE(0x0001),
	/** A time-stamp whose certificate has expired since */
	EXPIRED_TIME_STAMP(0x0002),
	/** The signing time the signature itself states */
	SIGNATURE_TIME(0x0004);

	/**
	 * The bit of this constant in the native flag set.
	 */
	private int flag;

	/**
	 * Single-bit flags (1, 2, 4) that combine into one int mask; PROOF_OF_EXISTENCE plus
	 * SIGNATURE_TIME gives 0x0005.
	 */
	TimeSource(int flag)
	{
		this.flag = flag;
	}

	/** Returns the bit of this constant in the native flag set
	*/
	public int getFlag()
	{
		return flag;
	}
}
