package com.obbetra.signaturevalidation;

import com.obbetra.internal.Flag;

/** DataSource tells where a certificate or revocation information comes from */
public enum DataSource implements Flag
{
	/** Embedded in the signature */
	EMBED_IN_SIGNATURE(0x0001),
	/** Embedded in the document's security store */
	EMBED_IN_DOCUMENT(0x0002),
	/** Downloaded, e.g. from an OCSP responder or a CRL distribution point */
	DOWNLOAD(0x0004),
	/** The trust store of the system */
	SYSTEM(0x0008),
	/** The custom trust list of the profile */
	CUSTOM_TRUST_LIST(0x0100);

	/**
	 * The bit of this constant in the native flag set.
	 */
	private int flag;

	/**
	 * Each flag is a single distinct bit, so several sources combine into one int mask; bits
	 * 0x0010 to 0x0080 are not assigned.
	 */
	DataSource(int flag)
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
