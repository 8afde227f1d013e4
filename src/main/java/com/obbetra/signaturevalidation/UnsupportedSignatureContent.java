package com.obbetra.signaturevalidation;

/** Unsupported List entry */
public class UnsupportedSignatureContent extends SignatureContent
{
	protected UnsupportedSignatureContent(long handle)
	{
		super(handle);
	}
	/**
	  Creates the object that wraps the given native handle.
	  @param handle The handle of the source object
	*/
	public static UnsupportedSignatureContent createDynamicObject(long handle)
	{
		// Selected by SignatureContent.createDynamicObject for type code 1. It adds no members of
		// its own.
		return new UnsupportedSignatureContent(handle);
	}
}
