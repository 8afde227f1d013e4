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

/**
 * Wraps a native converter object; every call goes through the handle held by NativeObject.
 */
public class Converter extends NativeObject {
	
	protected Converter(long nativeHandle) {
		super(nativeHandle);
	}
	
	public static Converter createDynamicObject(long nativeHandle) {
		return new Converter(nativeHandle);
	}

	public Converter() {
		this(newHelper());
	}
	/**
	 * A zero handle means native creation failed; code 0 means no error was recorded, so a generic
	 * exception is thrown instead of reading an empty message.
	 */
	private static long newHelper() {
		long result = newNative();
		if (result == 0) {
			switch (NativeObject.getLastErrorCode()) {
				case 0: throw new RuntimeException("An unexpected error occurred");
				default: NativeObject.throwLastRuntimeException();
			}
		}
		return result;
	}
	
	/**
	 * Checks arguments here as well as in the four-argument overload so the failing argument is
	 * named before any native call is made.
	 */
	public Document convert(com.obbetra.image.Document image, Stream outStream, Profile profile) throws IOException, GenericException, LicenseException, CorruptException, ProcessingException {
		if (image == null) throw new IllegalArgumentException("Argument 'image' must not be null.", new NullPointerException("'image'"));
		if (outStream == null) throw new IllegalArgumentException("Argument 'outStream' must not be null.", new NullPointerException("'outStream'"));
		if (profile == null) throw new IllegalArgumentException("Argument 'profile' must not be null.", new NullPointerException("'profile'"));
		// Passing null options is allowed; the native side receives a handle for null options.
		return convert(image, outStream, profile, null);
	}
	
	public Document convert(com.obbetra.image.Document image, Stream outStream, Profile profile, OutputOptions options) throws IOException, GenericException, LicenseException, CorruptException, ProcessingException {
		if (image == null) throw new IllegalArgumentException("Argument 'image' must not be null.", new NullPointerException("'image'"));
		if (outStream == null) throw new IllegalArgumentException("Argument 'outStream' must not be null.", new NullPointerException("'outStream'"));
		if (profile == null) throw new IllegalArgumentException("Argument 'profile' must not be null.", new NullPointerException("'profile'"));
		// Both the handle and the Java object are passed for each argument, so the native side can
		// reach the object as well as its handle.
		long result = convertNative(getHandle(), getHandle(image), image, outStream, getHandle(profile), profile, getHandle(options), options);
		// Zero means no document was produced; the last error code picks the checked exception
		// type, and codes not listed fall through to throwLastRuntimeException.
		if (result == 0) {
			switch (NativeObject.getLastErrorCode()) {
				case 4: throw new IOException(NativeObject.getLastErrorMessage());
				case 16: throw new CorruptException(getLastErrorMessage());
				case 10: throw new GenericException(getLastErrorMessage());
				case 12: throw new LicenseException(getLastErrorMessage());
				// Code 3 reports an argument the native side rejected even though it passed the
				// null checks above.
				case 3: throw new IllegalArgumentException(getLastErrorMessage());
				case 21: throw new ProcessingException(getLastErrorMessage());
				case 0: throw new RuntimeException("An unexpected error occurred");
				default: NativeObject.throwLastRuntimeException();
			}
		}
		// The returned handle becomes a new Document wrapper; the caller gets the document written
		// to outStream.
		return Document.createDynamicObject(result);
	}
	
	public Document convertMultiple(DocumentList images, Stream outStream, Profile profile) throws IOException, GenericException, LicenseException, CorruptException, ProcessingException {
		if (images == null) throw new IllegalArgumentException("Argument 'images' must not be null.", new NullPointerException("'images'"));
		if (outStream == null) throw new IllegalArgumentException("Argument 'outStream' must not be null.", new NullPointerException("'outStream'"));
		if (profile == null) throw new IllegalArgumentException("Argument 'profile' must not be null.", new NullPointerException("'profile'"));
		return convertMultiple(images, outStream, profile, null);
	}
	
	/**
	 * Same error mapping as convert, but all images in the list go into one output document.
	 */
	public Document convertMultiple(DocumentList images, Stream outStream, Profile profile, OutputOptions options) throws IOException, GenericException, LicenseException, CorruptException, ProcessingException {
		if (images == null) throw new IllegalArgumentException("Argument 'images' must not be null.", new NullPointerException("'images'"));
		if (outStream == null) throw new IllegalArgumentException("Argument 'outStream' must not be null.", new NullPointerException("'outStream'"));
		if (profile == null) throw new IllegalArgumentException("Argument 'profile' must not be null.", new NullPointerException("'profile'"));
		// The list's own handle is passed, not one handle per image.
		long result = convertMultipleNative(getHandle(), getHandle(images), images, outStream, getHandle(profile), profile, getHandle(options), options);
		if (result == 0) {
			switch (NativeObject.getLastErrorCode()) {
				case 4: throw new IOException(NativeObject.getLastErrorMessage());
				case 16: throw new CorruptException(getLastErrorMessage());
				case 10: throw new GenericException(getLastErrorMessage());
				case 12: throw new LicenseException(getLastErrorMessage());
				case 3: throw new IllegalArgumentException(getLastErrorMessage());
				case 21: throw new ProcessingException(getLastErrorMessage());
				case 0: throw new RuntimeException("An unexpected error occurred");
				default: NativeObject.throwLastRuntimeException();
			}
		}
		return Document.createDynamicObject(result);
	}
	
	private static native long newNative();
	private native long convertNative(long hobject, long himage, com.obbetra.image.Document image, com.obbetra.sys.Stream outStream, long hprofile, Profile profile, long hoptions, OutputOptions options);
	private native long convertMultipleNative(long hobject, long hlist, DocumentList images, com.obbetra.sys.Stream outStream, long hprofile, Profile profile, long hoptions, OutputOptions options);
}
