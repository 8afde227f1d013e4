/*
 * Converts one image document, or a list of them, into a PDF written to a caller-supplied stream,
 * using settings from a profile and optional output options. Each public method checks its
 * arguments in Java, passes both the handles and the Java objects to a native call, and wraps the
 * returned handle as a PDF document. A zero handle means failure. The native last-error code is
 * then mapped to an exception: codes this API declares are thrown as their checked types, and the
 * rest are raised through the base class's shared unchecked table.
 */
package com.obbetra.image2pdf;

import com.obbetra.CorruptException;
import com.obbetra.GenericException;
import com.obbetra.LicenseException;
import com.obbetra.ProcessingException;
import com.obbetra.image.DocumentList;
import com.obbetra.image2pdf.profiles.Profile;
import com.obbetra.internal.NativeObject;
import com.obbetra.pdf.Document;
import com.obbetra.pdf.OutputOptions;
import com.obbetra.sys.Stream;

import java.io.IOException;

public class Converter extends NativeObject {

	protected Converter(long handle) {
		super(handle);
	}	
	
	/**
	 * Wraps an existing native handle instead of allocating one, unlike the public constructor.
	 */
	public static Converter createDynamicObject(long handle) {
		return new Converter(handle);
	}
	
	/**
	 * newHelper runs before the superclass constructor, so a failed native allocation throws
	 * instead of producing a Converter around handle 0.
	 */
	public Converter() {
		this(newHelper());
	}
	
	private static long newHelper() {
		long handle = newNative();
		if (handle == 0) {
			// A zero handle signals failure. Code 0 means the native side gave no reason, so a
			// fixed message is used. Any other code goes to the shared table, which throws for
			// every non-zero code. The default label is listed first, but case 0 still matches
			// exactly.
			switch (getLastErrorCode()) {
			default:
				throwLastRuntimeException();
				break;
			case 0:
				throw new RuntimeException("An unexpected error occurred");
			}
		}
		return handle;
	}
	
	private static native long newNative();
	
	public Document convert(com.obbetra.image.Document image, Stream outStream, Profile profile) throws java.io.IOException, GenericException, LicenseException, CorruptException, ProcessingException {
		if (image == null) {
			throw new IllegalArgumentException("Argument 'image' must not be null.", new NullPointerException("'image'"));
		}		
		if (outStream == null) {
			throw new IllegalArgumentException("Argument 'outStream' must not be null.", new NullPointerException("'outStream'"));
		}		
		if (profile == null) {
			throw new IllegalArgumentException("Argument 'profile' must not be null.", new NullPointerException("'profile'"));
		}		
		// The null outOptions reaches native code as handle 0, because the static getHandle maps
		// null to 0.
		return convert(image, outStream, profile, null);
	}
	
	public Document convert(com.obbetra.image.Document image, Stream outStream, Profile profile, OutputOptions outOptions) throws java.io.IOException, GenericException, LicenseException, CorruptException, ProcessingException {
		if (image == null) {
			throw new IllegalArgumentException("Argument 'image' must not be null.", new NullPointerException("'image'"));
		}		
		if (outStream == null) {
			throw new IllegalArgumentException("Argument 'outStream' must not be null.", new NullPointerException("'outStream'"));
		}		
		if (profile == null) {
			throw new IllegalArgumentException("Argument 'profile' must not be null.", new NullPointerException("'profile'"));
		}		
		// Each argument is passed both as a handle and as the object. Image and profile are known
		// non-null here, and a null outOptions becomes handle 0.
		long retHandle = convertNative(getHandle(), getHandle(image), image, outStream, getHandle(profile), profile, getHandle(outOptions), outOptions);
		if (retHandle == 0) {
			// Codes 3, 4, 10, 12, 16 and 21 become the types in this method's throws clause, with
			// 3 as IllegalArgumentException. For example, code 16 gives a CorruptException
			// carrying the native message. Other non-zero codes are raised unchecked by the shared
			// table, and code 0 gets a fixed message.
			switch (getLastErrorCode()) {
			case 3:
				throw new IllegalArgumentException(getLastErrorMessage());
			case 4:
				throw new IOException(getLastErrorMessage());
			case 10:
				throw new GenericException(getLastErrorMessage());
			case 12:
				throw new LicenseException(getLastErrorMessage());
			case 16:
				throw new CorruptException(getLastErrorMessage());
			case 21:
				throw new ProcessingException(getLastErrorMessage());
			default:
				throwLastRuntimeException();
				break;
			case 0:
				throw new RuntimeException("An unexpected error occurred");
			}
		}
		return Document.createDynamicObject(retHandle);
	}
	
	private native long convertNative(long handle, long imageHandle, com.obbetra.image.Document image, Stream outStream, long profileHandle, Profile profile, long outOptionsHandle, OutputOptions outOptions);
	
	/**
	 * Same contract as the single-image overload, but for a list of images that yields one PDF
	 * document.
	 */
	public Document convertMultiple(DocumentList images, Stream outStream, Profile profile) throws java.io.IOException, GenericException, LicenseException, CorruptException, ProcessingException {
		if (images == null) {
			throw new IllegalArgumentException("Argument 'images' must not be null.", new NullPointerException("'images'"));
		}		
		if (outStream == null) {
			throw new IllegalArgumentException("Argument 'outStream' must not be null.", new NullPointerException("'outStream'"));
		}		
		if (profile == null) {
			throw new IllegalArgumentException("Argument 'profile' must not be null.", new NullPointerException("'profile'"));
		}		
		return convertMultiple(images, outStream, profile, null);
	}
	
	public Document convertMultiple(DocumentList images, Stream outStream, Profile profile, OutputOptions outOptions) throws java.io.IOException, GenericException, LicenseException, CorruptException, ProcessingException {
		if (images == null) {
			throw new IllegalArgumentException("Argument 'images' must not be null.", new NullPointerException("'images'"));
		}		
		if (outStream == null) {
			throw new IllegalArgumentException("Argument 'outStream' must not be null.", new NullPointerException("'outStream'"));
		}		
		if (profile == null) {
			throw new IllegalArgumentException("Argument 'profile' must not be null.", new NullPointerException("'profile'"));
		}		
		// Mirrors convert: the same argument passing and the same error-code mapping below.
		long retHandle = convertMultipleNative(getHandle(), getHandle(images), images, outStream, getHandle(profile), profile, getHandle(outOptions), outOptions);
		if (retHandle == 0) {
			switch (getLastErrorCode()) {
			case 3:
				throw new IllegalArgumentException(getLastErrorMessage());
			case 4:
				throw new IOException(getLastErrorMessage());
			case 10:
				throw new GenericException(getLastErrorMessage());
			case 12:
				throw new LicenseException(getLastErrorMessage());
			case 16:
				throw new CorruptException(getLastErrorMessage());
			case 21:
				throw new ProcessingException(getLastErrorMessage());
			default:
				throwLastRuntimeException();
				break;
			case 0:
				throw new RuntimeException("An unexpected error occurred");
			}
		}
		return Document.createDynamicObject(retHandle);
	}
	
	private native long convertMultipleNative(long handle, long imagesHandle, DocumentList images, Stream outStream, long profileHandle, Profile profile, long outOptionsHandle, OutputOptions outOptions);
	
}
