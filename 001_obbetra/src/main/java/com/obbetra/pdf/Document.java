package com.obbetra.pdf;

import com.obbetra.CorruptException;
import com.obbetra.GenericException;
import com.obbetra.LicenseException;
import com.obbetra.PasswordException;
import com.obbetra.PdfToolsException;
import com.obbetra.UnsupportedFeatureException;
import com.obbetra.internal.NativeObject;
import com.obbetra.sys.Stream;

import java.io.IOException;

/**
 * Java wrapper over a native document handle; every accessor passes getHandle() to native code and
 * turns a failure sentinel plus the last error code into an exception.
 */
public  class Document extends NativeObject implements AutoCloseable
{

	protected Document(long handle)
	{
		super(handle);
	}
	
	public static Document createDynamicObject(long handle) {
		// The native type tag picks the concrete class: 0 is a plain Document, 1 is delegated to
		// the signing package, any other tag yields null.
		switch (getType(handle))
		{		
			case 0: 
				return new Document(handle);
			case 1: 
				return com.obbetra.sign.PreparedDocument.createDynamicObject(handle);
			default:	
				return null;
		}
	}


	public static Document open(Stream stream) throws GenericException, LicenseException, CorruptException,
			PasswordException, UnsupportedFeatureException {

		if (stream == null)
			throw new IllegalArgumentException("Argument 'stream' must not be null.", new NullPointerException("'stream'"));

		// The one-argument form is the same as opening with a null password.
		return Document.open(stream, null);
	}


	public static Document open(Stream stream, String password) throws GenericException, LicenseException, CorruptException,
			PasswordException, UnsupportedFeatureException {

		if (stream == null)
			throw new IllegalArgumentException("Argument 'stream' must not be null.", new NullPointerException("'stream'"));

		// A zero handle means the open failed; the reason is then read from the last error code.
		long helper = openNative(stream, password);


		if (helper == 0) {
			// Error code 0 with a zero handle means the native side reported no cause, so a
			// generic runtime exception is thrown. Codes without their own case go to
			// throwLastRuntimeException.
			switch (getLastErrorCode())
			{
				case 0:
					throw new RuntimeException("An unexpected error occurred");
				case 10:
					throw new GenericException(getLastErrorMessage());
				case 12:
					throw new LicenseException(getLastErrorMessage());
				case 16:
					throw new CorruptException(getLastErrorMessage());
				case 17:
					throw new PasswordException(getLastErrorMessage());
				case 19:
					throw new UnsupportedFeatureException(getLastErrorMessage());
				default:
					throwLastRuntimeException();
			}
		}

		// The returned object may be a subclass, depending on the native type tag.
		return Document.createDynamicObject(helper);
	}

	private static native int getType(long handle);

	private static native long openNative(Stream stream, String password);


	public Conformance getConformance() {
		Integer helper = getConformanceNative(getHandle());
		// Null with error code 0 is a valid "no conformance" result, not a failure.
		if (helper == null) {
			switch (getLastErrorCode())
			{
				case 0: 
					return null;
				default:
					throwLastRuntimeException();
					return null;
			}
		}

		return new Conformance((int)helper);
	}

	private native Integer getConformanceNative(long handle);



	public int getPageCount() {
		int helper = getPageCountNative(getHandle());
		// -1 is both the failure sentinel and a possible result, so only a non-zero error code
		// makes it an error.
		if (helper == -1) {
			switch (getLastErrorCode())
			{
				case 0: 
					return helper;
				default:
					throwLastRuntimeException();
					return helper;
			}
		}

		return helper;
	}

	private native int getPageCountNative(long handle);



	public java.util.EnumSet<com.obbetra.pdf.Permission> getPermissions() {
		Integer helper = getPermissionsNative(getHandle());
		if (helper == null) {
			switch (getLastErrorCode())
			{
				case 0: 
					return null;
				default:
					throwLastRuntimeException();
					return null;
			}
		}

		return NativeObject.getEnumSet(helper, com.obbetra.pdf.Permission.class);
	}

	private native Integer getPermissionsNative(long handle);



	public boolean getIsLinearized() {
		boolean helper = getIsLinearizedNative(getHandle());
		// False is ambiguous here: it is an error only when the last error code is non-zero.
		if (helper == false) {
			switch (getLastErrorCode())
			{
				case 0: 
					return helper;
				default:
					throwLastRuntimeException();
					return helper;
			}
		}

		return helper;
	}

	private native boolean getIsLinearizedNative(long handle);



	public boolean getIsSigned() {
		boolean helper = getIsSignedNative(getHandle());
		if (helper == false) {
			switch (getLastErrorCode())
			{
				case 0: 
					return helper;
				default:
					throwLastRuntimeException();
					return helper;
			}
		}

		return helper;
	}

	private native boolean getIsSignedNative(long handle);



	public SignatureFieldList getSignatureFields() {
		long helper = getSignatureFieldsNative(getHandle());
		// A zero handle is always an error for this getter; it never returns null.
		if (helper == 0) {
			switch (getLastErrorCode())
			{
				case 0: 
					throw new RuntimeException("An unexpected error occurred");
				default:
					throwLastRuntimeException();
			}
		}

		return SignatureFieldList.createDynamicObject(helper);
	}

	private native long getSignatureFieldsNative(long handle);



	public XfaType getXfa() {
		int helper = getXfaNative(getHandle());
		// 0 is the failure sentinel but also a valid XfaType value, so the error code decides
		// which it is.
		if (helper == 0) {
			switch (getLastErrorCode())
			{
				case 0: 
					return XfaType.fromValue(helper);
				default:
					throwLastRuntimeException();
					return XfaType.fromValue(helper);
			}
		}

		return XfaType.fromValue(helper);
	}

	private native int getXfaNative(long handle);



	public Metadata getMetadata() {
		long helper = getMetadataNative(getHandle());
		if (helper == 0) {
			switch (getLastErrorCode())
			{
				case 0: 
					throw new RuntimeException("An unexpected error occurred");
				default:
					throwLastRuntimeException();
			}
		}

		return Metadata.createDynamicObject(helper);
	}

	private native long getMetadataNative(long handle);



	@Override
	public void close() throws PdfToolsException, IOException {
		// The handle is set to 0 even when the native close fails, so a closed object is never
		// closed twice, whatever the outcome.
		try {
			if (!close(getHandle()))
				throwLastError();
		} finally {
			setHandle(0);
		}
	}

	private native boolean close(long handle);


}
