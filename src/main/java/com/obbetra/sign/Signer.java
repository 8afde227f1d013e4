/*
 * Wraps a native signer, addressed by a long handle, and exposes PDF signing, certification,
 * timestamping, signature-field creation, prepared signing and post-processing as Java methods.
 * Each operation checks its required arguments for null and passes both the raw handle and the
 * Java object of each argument to a private native method. A returned handle of zero means
 * failure: the last native error code is mapped to a Java exception. Any other handle is wrapped
 * in a new Document or PreparedDocument. Shorter overloads fill the omitted optional arguments
 * with null. Warning listeners are tracked in warningDic, which links addWarningListener to
 * removeWarningListener.
 */
package com.obbetra.sign;

import com.obbetra.ExistsException;
import com.obbetra.HttpException;
import com.obbetra.LicenseException;
import com.obbetra.NotFoundException;
import com.obbetra.PermissionException;
import com.obbetra.RetryException;
import com.obbetra.UnsupportedFeatureException;
import com.obbetra.crypto.providers.Provider;
import com.obbetra.internal.NativeObject;
import com.obbetra.pdf.Document;
import com.obbetra.sys.Stream;

import java.io.IOException;
import java.util.EventListener;
import java.util.EventObject;
import java.util.Hashtable;

/**
 * The Signer class provides various methods related to signatures, modifications etc.
 * for PDF documents.
 */
public class Signer extends NativeObject {

	/**
	 * Takes an existing native handle. createDynamicObject uses it directly, and the public
	 * no-argument constructor uses it with a handle that newHelper has already checked.
	 */
	protected Signer(long handle) {
		super(handle);
	}

	/**
	 * Utility method used internally to create dynamic Signer instances.
	 */
	public static Signer createDynamicObject(long handle) {
		// The handle is not checked here, so a zero handle would be wrapped as given. The
		// operations below call this only after ruling out zero.
		return new Signer(handle);
	}

	/**
	 * Event object for warning events.
	 */
	public
	class Warning extends EventObject {
		private static final long serialVersionUID = 726;

		/**
		 * The three fields are set once in the constructor and have no setters, so a Warning
		 * cannot change after it is created.
		 */
		private String message;
		private WarningCategory category;
		private String context;

		/**
		 * The constructor is private, so Warning objects can only be created inside Signer. In
		 * this file that is WarningNativeClass.warningHandler.
		 */
		private Warning(Object source, String message, WarningCategory category, String context) {
			super(source);

			this.message = message;
			this.category = category;
			this.context = context;
		}

		/**
		 * Returns the message describing the warning.
		 */
		public String getMessage() {
			return this.message;
		}

		/**
		 * Returns the warning category.
		 */
		public WarningCategory getCategory() {
			return this.category;
		}

		/**
		 * Returns the context of the warning.
		 */
		public String getContext() {
			return this.context;
		}

	}

	/**
	 * Listener interface for warning events.
	 */
	public interface WarningListener extends EventListener {
		/**
		 * Called when a warning occurs.
		 */
		public abstract void warning(Warning eventObject);
	}

	/**
	 * Maps each registered listener to the wrapper handed to native code. The wrapper carries the
	 * native context that removal needs. Keys are compared with equals and hashCode, so two
	 * listeners that are equal count as one registration.
	 */
	private Hashtable<WarningListener, WarningNativeClass> warningDic = new Hashtable<WarningListener, WarningNativeClass>();

	/**
	 * The per-listener object passed to addWarningHandlerNative. Nothing in this class calls
	 * warningHandler, so it is reached only through that object. It turns the native arguments
	 * into a Warning event whose source is the enclosing Signer.
	 */
	private class WarningNativeClass {
		private WarningListener listener;
		/**
		 * The token returned by addWarningHandlerNative. It is assigned only after the nonzero
		 * check in addWarningListener, and removeWarningListener passes it back to unregister this
		 * wrapper.
		 */
		private long context;

		public WarningNativeClass(WarningListener listener) {
			this.listener = listener;
		}

		public void warningHandler(String message, WarningCategory category, String context) {
			// The event source is the Signer that raised the warning.
			Warning event = new Warning(Signer.this, message, category, context);
			// Any Exception thrown by the listener is caught and discarded, so a faulty listener
			// cannot break the operation that raised the warning. Errors are not Exceptions and
			// still propagate.
			try {
				this.listener.warning(event);
			} catch (Exception ignored) {
			}
		}
	}

	/**
	 * Registers a listener for warning events. Registering the same listener again has no effect.
	 */
	public void addWarningListener(WarningListener listener) {
		// Because of this check, adding the same listener twice creates no second native
		// registration and no second wrapper.
		if (this.warningDic.containsKey(listener)) {
			return;
		}

		WarningNativeClass eventNativeClass = new WarningNativeClass(listener);
		// This Signer's handle identifies which native signer gets the handler. The wrapper object
		// is what the native side calls back into.
		long context = addWarningHandlerNative(this.getHandle(), eventNativeClass);

		// A zero context means native registration failed and is reported via
		// throwLastRuntimeException. When that throws, nothing is stored in warningDic, so the
		// listener remains unregistered.
		if (context == 0) {
			throwLastRuntimeException();
		}

		// The context is stored before the put, so any wrapper in warningDic already holds the
		// token that removeWarningListener will pass back.
		eventNativeClass.context = context;
		this.warningDic.put(listener, eventNativeClass);
		return;
	}

	/**
	 * Unregisters a previously registered listener for warning events.
	 */
	public void removeWarningListener(WarningListener listener) {
		// A listener that was never added, or was already removed, is ignored without any native
		// call.
		if (!this.warningDic.containsKey(listener)) {
			return;
		}

		// Uses the context saved at registration. A false result means native removal failed, and
		// the error code below decides whether that matters.
		if (!removeWarningHandlerNative(this.getHandle(), this.warningDic.get(listener).context)) {
			// Any code other than 5 is raised through throwLastRuntimeException. When that throws,
			// the map entry is kept and the listener still counts as registered.
			if (getLastErrorCode() != 5) {
				// 5 = NotFoundException - we remove the entry further down, so this is fine
				throwLastRuntimeException();
			}
		}

		// Reached after a successful native removal or after code 5, so the Java map ends up
		// matching the native state.
		this.warningDic.remove(listener);
		return;
	}

	/**
	 * Creates a new default-initialized Signer.
	 */
	public Signer() {
		// The handle has to be created before the constructor chain runs, so a static helper
		// produces it and this(...) passes it on.
		this(newHelper());
	}

	private static long newHelper() {
		// Zero signals that the native signer could not be created. A nonzero result is returned
		// unchanged and becomes this object's handle.
		long handle = newNative();
		if (handle == 0) {
			// Code 0 gets a generic RuntimeException. Every other code is left to
			// throwLastRuntimeException, which keeps the native failure's details.
			switch (getLastErrorCode()) {
			case 0 /* RuntimeException */:
				throw new RuntimeException("An unexpected error occurred");
			default:
				throwLastRuntimeException();
			}
		}
		return handle;
	}

	/**
	 * Sign a PDF without output options.
	 */
	public Document sign(Document document, SignatureConfiguration configuration, Stream stream) throws IOException, NotFoundException, LicenseException, UnsupportedFeatureException, PermissionException, HttpException, RetryException {
		// The short overloads run the same null checks as the full overload they delegate to, so
		// the caller sees the same exception whichever overload is used.
		if (document == null) {
			throw new IllegalArgumentException("Argument 'document' must not be null.", new NullPointerException("'document'"));
		}
		if (configuration == null) {
			throw new IllegalArgumentException("Argument 'configuration' must not be null.", new NullPointerException("'configuration'"));
		}
		if (stream == null) {
			throw new IllegalArgumentException("Argument 'stream' must not be null.", new NullPointerException("'stream'"));
		}
		// Delegates with null output options. The full overload does not check outputOptions, so
		// null reaches the native call as a valid choice.
		return sign(document, configuration, stream, null);
	}

	/**
	 * Sign a PDF.
	 *
	 * This operation adds a signature to the document and returns the signed output document.
	 */
	public Document sign(Document document, SignatureConfiguration configuration, Stream stream, OutputOptions outputOptions) throws IOException, NotFoundException, LicenseException, UnsupportedFeatureException, PermissionException, HttpException, RetryException {
		if (document == null) {
			throw new IllegalArgumentException("Argument 'document' must not be null.", new NullPointerException("'document'"));
		}
		if (configuration == null) {
			throw new IllegalArgumentException("Argument 'configuration' must not be null.", new NullPointerException("'configuration'"));
		}
		if (stream == null) {
			throw new IllegalArgumentException("Argument 'stream' must not be null.", new NullPointerException("'stream'"));
		}
		// Every optional and required argument except the stream is passed twice, as its native
		// handle and as the Java object. The stream is passed only as an object. outputOptions may
		// be null here.
		long retHandle = signNative(this.getHandle(), getHandle(document), document, getHandle(configuration), configuration, stream, getHandle(outputOptions), outputOptions);
		// A zero handle is the only failure signal. The switch maps each error code to its
		// exception with the native message, for example code 4 becomes an IOException. Codes not
		// listed fall through to throwLastRuntimeException.
		if (retHandle == 0) {
			switch (getLastErrorCode()) {
			case 0 /* RuntimeException */:
				throw new RuntimeException("An unexpected error occurred");
			case 3 /* IllegalArgumentException */:
				throw new IllegalArgumentException(getLastErrorMessage());
			case 4 /* IOException */:
				throw new IOException(getLastErrorMessage());
			case 5 /* NotFoundException */:
				throw new NotFoundException(getLastErrorMessage());
			case 12 /* LicenseException */:
				throw new LicenseException(getLastErrorMessage());
			case 19 /* UnsupportedFeatureException */:
				throw new UnsupportedFeatureException(getLastErrorMessage());
			case 23 /* PermissionException */:
				throw new PermissionException(getLastErrorMessage());
			case 24 /* HttpException */:
				throw new HttpException(getLastErrorMessage());
			case 25 /* RetryException */:
				throw new RetryException(getLastErrorMessage());
			default:
				throwLastRuntimeException();
			}
		}
		// On success the result is a new Document wrapping the returned handle, separate from the
		// document argument object.
		return Document.createDynamicObject(retHandle);
	}

	/**
	 * Certify a document without permissions and output options.
	 */
	public Document certify(Document document, SignatureConfiguration configuration, Stream stream) throws IOException, NotFoundException, LicenseException, UnsupportedFeatureException, PermissionException, HttpException, RetryException {
		if (document == null) {
			throw new IllegalArgumentException("Argument 'document' must not be null.", new NullPointerException("'document'"));
		}
		if (configuration == null) {
			throw new IllegalArgumentException("Argument 'configuration' must not be null.", new NullPointerException("'configuration'"));
		}
		if (stream == null) {
			throw new IllegalArgumentException("Argument 'stream' must not be null.", new NullPointerException("'stream'"));
		}
		// Both permissions and output options are omitted, so null is passed for each.
		return certify(document, configuration, stream, null, null);
	}

	/**
	 * Certify a document without output options.
	 */
	public Document certify(Document document, SignatureConfiguration configuration, Stream stream, MdpPermissionOptions permissions) throws IOException, NotFoundException, LicenseException, UnsupportedFeatureException, PermissionException, HttpException, RetryException {
		if (document == null) {
			throw new IllegalArgumentException("Argument 'document' must not be null.", new NullPointerException("'document'"));
		}
		if (configuration == null) {
			throw new IllegalArgumentException("Argument 'configuration' must not be null.", new NullPointerException("'configuration'"));
		}
		if (stream == null) {
			throw new IllegalArgumentException("Argument 'stream' must not be null.", new NullPointerException("'stream'"));
		}
		// Only output options are omitted here. The permissions argument, which may itself be
		// null, is forwarded unchanged.
		return certify(document, configuration, stream, permissions, null);
	}

	/**
	 * Certify a document.
	 *
	 * Certification introduces modification detection permissions into a PDF.
	 */
	public Document certify(Document document, SignatureConfiguration configuration, Stream stream, MdpPermissionOptions permissions, OutputOptions outputOptions) throws IOException, NotFoundException, LicenseException, UnsupportedFeatureException, PermissionException, HttpException, RetryException {
		if (document == null) {
			throw new IllegalArgumentException("Argument 'document' must not be null.", new NullPointerException("'document'"));
		}
		if (configuration == null) {
			throw new IllegalArgumentException("Argument 'configuration' must not be null.", new NullPointerException("'configuration'"));
		}
		if (stream == null) {
			throw new IllegalArgumentException("Argument 'stream' must not be null.", new NullPointerException("'stream'"));
		}
		// Same calling pattern as signNative, plus the permissions handle and object between the
		// stream and the output options.
		long retHandle = certifyNative(this.getHandle(), getHandle(document), document, getHandle(configuration), configuration, stream, getHandle(permissions), permissions, getHandle(outputOptions), outputOptions);
		if (retHandle == 0) {
			// Handles the same set of error codes as sign, so the two operations fail in the same
			// ways.
			switch (getLastErrorCode()) {
			case 0 /* RuntimeException */:
				throw new RuntimeException("An unexpected error occurred");
			case 3 /* IllegalArgumentException */:
				throw new IllegalArgumentException(getLastErrorMessage());
			case 4 /* IOException */:
				throw new IOException(getLastErrorMessage());
			case 5 /* NotFoundException */:
				throw new NotFoundException(getLastErrorMessage());
			case 12 /* LicenseException */:
				throw new LicenseException(getLastErrorMessage());
			case 19 /* UnsupportedFeatureException */:
				throw new UnsupportedFeatureException(getLastErrorMessage());
			case 23 /* PermissionException */:
				throw new PermissionException(getLastErrorMessage());
			case 24 /* HttpException */:
				throw new HttpException(getLastErrorMessage());
			case 25 /* RetryException */:
				throw new RetryException(getLastErrorMessage());
			default:
				throwLastRuntimeException();
			}
		}
		return Document.createDynamicObject(retHandle);
	}

	/**
	 * Adds a timestamp to the PDF without output options.
	 */
	public Document addTimestamp(Document document, TimestampConfiguration configuration, Stream stream) throws IOException, NotFoundException, LicenseException, UnsupportedFeatureException, PermissionException, HttpException, RetryException {
		if (document == null) {
			throw new IllegalArgumentException("Argument 'document' must not be null.", new NullPointerException("'document'"));
		}
		if (configuration == null) {
			throw new IllegalArgumentException("Argument 'configuration' must not be null.", new NullPointerException("'configuration'"));
		}
		if (stream == null) {
			throw new IllegalArgumentException("Argument 'stream' must not be null.", new NullPointerException("'stream'"));
		}
		// Delegates with null output options, just as the short sign overload does.
		return addTimestamp(document, configuration, stream, null);
	}

	/**
	 * Adds a timestamp to the PDF.
	 */
	public Document addTimestamp(Document document, TimestampConfiguration configuration, Stream stream, OutputOptions outputOptions) throws IOException, NotFoundException, LicenseException, UnsupportedFeatureException, PermissionException, HttpException, RetryException {
		if (document == null) {
			throw new IllegalArgumentException("Argument 'document' must not be null.", new NullPointerException("'document'"));
		}
		if (configuration == null) {
			throw new IllegalArgumentException("Argument 'configuration' must not be null.", new NullPointerException("'configuration'"));
		}
		if (stream == null) {
			throw new IllegalArgumentException("Argument 'stream' must not be null.", new NullPointerException("'stream'"));
		}
		// Takes a TimestampConfiguration rather than a SignatureConfiguration, but otherwise
		// follows signNative's argument order.
		long retHandle = addTimestampNative(this.getHandle(), getHandle(document), document, getHandle(configuration), configuration, stream, getHandle(outputOptions), outputOptions);
		if (retHandle == 0) {
			// Handles the same error codes as sign and certify, including HTTP (24) and retry (25)
			// failures.
			switch (getLastErrorCode()) {
			case 0 /* RuntimeException */:
				throw new RuntimeException("An unexpected error occurred");
			case 3 /* IllegalArgumentException */:
				throw new IllegalArgumentException(getLastErrorMessage());
			case 4 /* IOException */:
				throw new IOException(getLastErrorMessage());
			case 5 /* NotFoundException */:
				throw new NotFoundException(getLastErrorMessage());
			case 12 /* LicenseException */:
				throw new LicenseException(getLastErrorMessage());
			case 19 /* UnsupportedFeatureException */:
				throw new UnsupportedFeatureException(getLastErrorMessage());
			case 23 /* PermissionException */:
				throw new PermissionException(getLastErrorMessage());
			case 24 /* HttpException */:
				throw new HttpException(getLastErrorMessage());
			case 25 /* RetryException */:
				throw new RetryException(getLastErrorMessage());
			default:
				throwLastRuntimeException();
			}
		}
		return Document.createDynamicObject(retHandle);
	}

	/**
	 * Adds a signature field to the PDF without output options.
	 */
	public Document addSignatureField(Document document, SignatureFieldOptions options, Stream stream) throws IOException, LicenseException, UnsupportedFeatureException, ExistsException {
		// Unlike the other short overloads, the second argument is checked under the name
		// 'options', which matches the SignatureFieldOptions parameter.
		if (document == null) {
			throw new IllegalArgumentException("Argument 'document' must not be null.", new NullPointerException("'document'"));
		}
		if (options == null) {
			throw new IllegalArgumentException("Argument 'options' must not be null.", new NullPointerException("'options'"));
		}
		if (stream == null) {
			throw new IllegalArgumentException("Argument 'stream' must not be null.", new NullPointerException("'stream'"));
		}
		// Delegates with null output options.
		return addSignatureField(document, options, stream, null);
	}

	/**
	 * Adds a signature field to the PDF.
	 */
	public Document addSignatureField(Document document, SignatureFieldOptions options, Stream stream, OutputOptions outputOptions) throws IOException, LicenseException, UnsupportedFeatureException, ExistsException {
		if (document == null) {
			throw new IllegalArgumentException("Argument 'document' must not be null.", new NullPointerException("'document'"));
		}
		if (options == null) {
			throw new IllegalArgumentException("Argument 'options' must not be null.", new NullPointerException("'options'"));
		}
		if (stream == null) {
			throw new IllegalArgumentException("Argument 'stream' must not be null.", new NullPointerException("'stream'"));
		}
		// Passes the field options' handle and object in the slot where the signing operations
		// pass a configuration.
		long retHandle = addSignatureFieldNative(this.getHandle(), getHandle(document), document, getHandle(options), options, stream, getHandle(outputOptions), outputOptions);
		if (retHandle == 0) {
			// This switch has a case for code 22 (ExistsException) and none for codes 3, 5, 23, 24
			// or 25. Those codes reach throwLastRuntimeException and surface as runtime
			// exceptions, not as the checked ones declared elsewhere.
			switch (getLastErrorCode()) {
			case 0 /* RuntimeException */:
				throw new RuntimeException("An unexpected error occurred");
			case 4 /* IOException */:
				throw new IOException(getLastErrorMessage());
			case 12 /* LicenseException */:
				throw new LicenseException(getLastErrorMessage());
			case 19 /* UnsupportedFeatureException */:
				throw new UnsupportedFeatureException(getLastErrorMessage());
			case 22 /* ExistsException */:
				throw new ExistsException(getLastErrorMessage());
			default:
				throwLastRuntimeException();
			}
		}
		return Document.createDynamicObject(retHandle);
	}

	/**
	 * Prepare a PDF for signing without output options.
	 */
	public PreparedDocument addPreparedSignature(Document document, SignatureConfiguration configuration, Stream stream) throws IOException, NotFoundException, LicenseException, UnsupportedFeatureException, HttpException {
		if (document == null) {
			throw new IllegalArgumentException("Argument 'document' must not be null.", new NullPointerException("'document'"));
		}
		if (configuration == null) {
			throw new IllegalArgumentException("Argument 'configuration' must not be null.", new NullPointerException("'configuration'"));
		}
		if (stream == null) {
			throw new IllegalArgumentException("Argument 'stream' must not be null.", new NullPointerException("'stream'"));
		}
		// Delegates with null output options.
		return addPreparedSignature(document, configuration, stream, null);
	}

	/**
	 * Prepare a PDF for signing.
	 *
	 * Prepared PDFs can be signed with signPreparedSignature.
	 */
	public PreparedDocument addPreparedSignature(Document document, SignatureConfiguration configuration, Stream stream, OutputOptions outputOptions) throws IOException, NotFoundException, LicenseException, UnsupportedFeatureException, HttpException {
		if (document == null) {
			throw new IllegalArgumentException("Argument 'document' must not be null.", new NullPointerException("'document'"));
		}
		if (configuration == null) {
			throw new IllegalArgumentException("Argument 'configuration' must not be null.", new NullPointerException("'configuration'"));
		}
		if (stream == null) {
			throw new IllegalArgumentException("Argument 'stream' must not be null.", new NullPointerException("'stream'"));
		}
		// Same arguments as signNative, but the result is interpreted as a PreparedDocument
		// handle.
		long retHandle = addPreparedSignatureNative(this.getHandle(), getHandle(document), document, getHandle(configuration), configuration, stream, getHandle(outputOptions), outputOptions);
		if (retHandle == 0) {
			// Codes 23 (PermissionException) and 25 (RetryException) are not handled here and go
			// to the default branch. The method's throws clause matches the cases that are listed.
			switch (getLastErrorCode()) {
			case 0 /* RuntimeException */:
				throw new RuntimeException("An unexpected error occurred");
			case 3 /* IllegalArgumentException */:
				throw new IllegalArgumentException(getLastErrorMessage());
			case 4 /* IOException */:
				throw new IOException(getLastErrorMessage());
			case 5 /* NotFoundException */:
				throw new NotFoundException(getLastErrorMessage());
			case 12 /* LicenseException */:
				throw new LicenseException(getLastErrorMessage());
			case 19 /* UnsupportedFeatureException */:
				throw new UnsupportedFeatureException(getLastErrorMessage());
			case 24 /* HttpException */:
				throw new HttpException(getLastErrorMessage());
			default:
				throwLastRuntimeException();
			}
		}
		// Wraps the handle as a PreparedDocument, not a Document, so callers get the
		// prepared-signature type that this step produces.
		return PreparedDocument.createDynamicObject(retHandle);
	}

	/**
	 * Sign a prepared PDF.
	 */
	public Document signPreparedSignature(Document document, SignatureConfiguration configuration, Stream stream) throws IOException, LicenseException, UnsupportedFeatureException, PermissionException, HttpException, RetryException {
		if (document == null) {
			throw new IllegalArgumentException("Argument 'document' must not be null.", new NullPointerException("'document'"));
		}
		if (configuration == null) {
			throw new IllegalArgumentException("Argument 'configuration' must not be null.", new NullPointerException("'configuration'"));
		}
		if (stream == null) {
			throw new IllegalArgumentException("Argument 'stream' must not be null.", new NullPointerException("'stream'"));
		}
		// This operation has no output-options parameter. Only this Signer's handle, the document,
		// the configuration and the stream reach native code.
		long retHandle = signPreparedSignatureNative(this.getHandle(), getHandle(document), document, getHandle(configuration), configuration, stream);
		if (retHandle == 0) {
			// Handles the same codes as sign except 5 (NotFoundException). Code 5 falls to
			// throwLastRuntimeException.
			switch (getLastErrorCode()) {
			case 0 /* RuntimeException */:
				throw new RuntimeException("An unexpected error occurred");
			case 3 /* IllegalArgumentException */:
				throw new IllegalArgumentException(getLastErrorMessage());
			case 4 /* IOException */:
				throw new IOException(getLastErrorMessage());
			case 12 /* LicenseException */:
				throw new LicenseException(getLastErrorMessage());
			case 19 /* UnsupportedFeatureException */:
				throw new UnsupportedFeatureException(getLastErrorMessage());
			case 23 /* PermissionException */:
				throw new PermissionException(getLastErrorMessage());
			case 24 /* HttpException */:
				throw new HttpException(getLastErrorMessage());
			case 25 /* RetryException */:
				throw new RetryException(getLastErrorMessage());
			default:
				throwLastRuntimeException();
			}
		}
		return Document.createDynamicObject(retHandle);
	}

	/**
	 * Process a PDF without output options and provider.
	 */
	public Document process(Document document, Stream stream) throws IOException, LicenseException, UnsupportedFeatureException, HttpException {
		// No configuration is involved, so only document and stream are required, and those are
		// the only arguments checked.
		if (document == null) {
			throw new IllegalArgumentException("Argument 'document' must not be null.", new NullPointerException("'document'"));
		}
		if (stream == null) {
			throw new IllegalArgumentException("Argument 'stream' must not be null.", new NullPointerException("'stream'"));
		}
		// Both output options and provider are omitted and passed as null.
		return process(document, stream, null, null);
	}

	/**
	 * Process a PDF without provider.
	 */
	public Document process(Document document, Stream stream, OutputOptions outputOptions) throws IOException, LicenseException, UnsupportedFeatureException, HttpException {
		if (document == null) {
			throw new IllegalArgumentException("Argument 'document' must not be null.", new NullPointerException("'document'"));
		}
		if (stream == null) {
			throw new IllegalArgumentException("Argument 'stream' must not be null.", new NullPointerException("'stream'"));
		}
		// Only the provider is omitted. outputOptions is forwarded as given, including null.
		return process(document, stream, outputOptions, null);
	}

	/**
	 * Perform a post processing operation on a PDF.
	 *
	 * In this operation provider settings are applied to the PDF.
	 */
	public Document process(Document document, Stream stream, OutputOptions outputOptions, Provider provider) throws IOException, LicenseException, UnsupportedFeatureException, HttpException {
		if (document == null) {
			throw new IllegalArgumentException("Argument 'document' must not be null.", new NullPointerException("'document'"));
		}
		if (stream == null) {
			throw new IllegalArgumentException("Argument 'stream' must not be null.", new NullPointerException("'stream'"));
		}
		// Provider is the last handle/object pair, and a null provider is passed through without a
		// check.
		long retHandle = processNative(this.getHandle(), getHandle(document), document, stream, getHandle(outputOptions), outputOptions, getHandle(provider), provider);
		if (retHandle == 0) {
			// Handles only codes 0, 4, 12, 19 and 24. Any other code, including 3, goes to
			// throwLastRuntimeException.
			switch (getLastErrorCode()) {
			case 0 /* RuntimeException */:
				throw new RuntimeException("An unexpected error occurred");
			case 4 /* IOException */:
				throw new IOException(getLastErrorMessage());
			case 12 /* LicenseException */:
				throw new LicenseException(getLastErrorMessage());
			case 19 /* UnsupportedFeatureException */:
				throw new UnsupportedFeatureException(getLastErrorMessage());
			case 24 /* HttpException */:
				throw new HttpException(getLastErrorMessage());
			default:
				throwLastRuntimeException();
			}
		}
		// On success, returns a new Document for the processed output.
		return Document.createDynamicObject(retHandle);
	}

	/*
	 * Native methods
	 */
	private native long addWarningHandlerNative(long signerHandle, WarningNativeClass listener);

	/**
	 * Returns a boolean rather than a handle, which is why removeWarningListener tests for false
	 * instead of zero.
	 */
	private native boolean removeWarningHandlerNative(long signerHandle, long context);

	/**
	 * Static because it runs before any Signer exists, and its result becomes the handle of the
	 * new instance.
	 */
	private static native long newNative();

	/**
	 * Like each operation method below, this receives the signer handle first, then a handle and
	 * the object for each argument, and returns zero on failure.
	 */
	private native long signNative(long signerHandle, long documentHandle, Document document, long configurationHandle, SignatureConfiguration configuration, Stream stream, long outputOptionsHandle, OutputOptions outputOptions);

	private native long certifyNative(long signerHandle, long documentHandle, Document document, long configurationHandle, SignatureConfiguration configuration, Stream stream, long permissionsHandle, MdpPermissionOptions permissions, long outputOptionsHandle, OutputOptions outputOptions);

	private native long addTimestampNative(long signerHandle, long documentHandle, Document document, long configurationHandle, TimestampConfiguration configuration, Stream stream, long outputOptionsHandle, OutputOptions outputOptions);

	private native long addSignatureFieldNative(long signerHandle, long documentHandle, Document document, long optionsHandle, SignatureFieldOptions options, Stream stream, long outputOptionsHandle, OutputOptions outputOptions);

	private native long addPreparedSignatureNative(long signerHandle, long documentHandle, Document document, long configurationHandle, SignatureConfiguration configuration, Stream stream, long outputOptionsHandle, OutputOptions outputOptions);

	private native long signPreparedSignatureNative(long signerHandle, long documentHandle, Document document, long configurationHandle, SignatureConfiguration configuration, Stream stream);

	private native long processNative(long signerHandle, long documentHandle, Document document, Stream stream, long outputOptionsHandle, OutputOptions outputOptions, long providerHandle, Provider provider);
}
