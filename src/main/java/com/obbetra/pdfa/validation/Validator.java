package com.obbetra.pdfa.validation;

import com.obbetra.LicenseException;
import com.obbetra.ProcessingException;
import com.obbetra.internal.NativeObject;
import com.obbetra.pdf.Document;

import java.util.EventListener;
import java.util.EventObject;
import java.util.Hashtable;

/**
 *
 * A document validation program for PDF/A (<i>Portable Document
 * Format/Archive</i>).<br/>
 *
 */
public class Validator extends NativeObject
{
	/**
	 * Creates a Validator object using an existing native instance.
	 *
	 * @param handle the native object reference
	 */
	protected Validator(long handle) {super(handle);}

	/**
	 * Creates a new Validator object.
	 *
	 * @param handle the native object reference
	 *
	 * @return the instance of the created object
	 */
	public static Validator createDynamicObject(long handle)
	{
		// The handle has to refer to a live native validator; it is wrapped as given, without any
		// check.
		return new Validator(handle);
	}

	/**
	 * An issue detected during validation.
	 */
	public class Error extends EventObject
	{
		/**
		 * The source passed in is the Validator, so a listener reaches the validator through
		 * getSource.
		 */
		private Error(Object source, String dataPart, String message, ErrorCategory category, String context, int pageNo, int objectNo)
		{
			super(source);

			this.dataPart = dataPart;
			this.message = message;
			this.category = category;
			this.context = context;
			this.pageNo = pageNo;
			this.objectNo = objectNo;
		}

		/**
		 * Name of the related data part.
		 */
		public String getDataPart() { return dataPart; }
		private String dataPart;

		/**
		 * The descriptive error message.
		 */
		public String getMessage() { return message; }
		private String message;

		/**
		 * The category of the error.
		 */
		public ErrorCategory getCategory() { return category; }
		private ErrorCategory category;

		/**
		 * The context of the error.
		 */
		public String getContext() { return context; }
		private String context;

		/**
		 * The page no of the error.
		 */
		public int getPageNo() { return pageNo; }
		private int pageNo;

		/**
		 * The no of the object that is erroneous.
		 */
		public int getObjectNo() { return objectNo; }
		private int objectNo;

		/**
		 * The instance is tied to its enclosing Validator, so when serialized the outer object is
		 * written along with it.
		 */
		private static final long serialVersionUID = 522L;
	}

	/**
	 * Represents the method that will handle the Error event of a Validator object.
	 */
	public interface ErrorListener extends EventListener
	{
		/**
		 * Occurs for each issue detected during validation.
		 *
		 * @param event the event's information
		 */
		public abstract void error(Error event);
	}

	/**
	 * Maps each listener to its native registration; the same listener is registered once, and the
	 * stored context is what removal gives back to the native side.
	 */
	private Hashtable<ErrorListener, ErrorNativeClass> errorDic = new Hashtable<ErrorListener, ErrorNativeClass>();

	private class ErrorNativeClass
	{
		private ErrorListener listener;
		/**
		 * Registration token returned by addErrorHandlerNative; 0 means registration failed.
		 */
		private long context;

		public ErrorNativeClass(ErrorListener listener)
		{
			this.listener = listener;
		}

		/**
		 * Called from native code for each issue; the parameter list has to stay in step with the
		 * native signature.
		 */
		public void errorHandler(String dataPart, String message, ErrorCategory category, String context, int pageNo, int objectNo)
		{
			Error event = new Error(Validator.this, dataPart, message, category, context, pageNo, objectNo);
			// Any Exception a listener throws is dropped here, so it never propagates back into
			// the native validation; Errors still propagate.
			try { this.listener.error(event); } catch (Exception ex) {/* Exceptions thrown by the listener are ignored */}
		}
	}

	/**
	 * Adds the specified handler for the error event.
	 *
	 * @param listener the error handler
	 */
	public void addErrorListener(ErrorListener listener)
	{
		// Adding a listener that is already registered does nothing, so each listener receives
		// each issue at most once.
		if (!errorDic.containsKey(listener))
		{
			ErrorNativeClass eventNativeClass = new ErrorNativeClass(listener);
			long context = addErrorHandlerNative(getHandle(), eventNativeClass);
			// On failure the method throws before the map entry is made, so a failed add leaves no
			// stale listener behind.
			if (context == 0) throwLastRuntimeException();
			eventNativeClass.context = context;
			errorDic.put(listener, eventNativeClass);
		}
	}

	/**
	 * Removes the specified handler for the error event.
	 *
	 * @param listener the error handler
	 */
	public void removeErrorListener(ErrorListener listener)
	{
		if (errorDic.containsKey(listener))
		{
			// A failed native removal with error code 5 is tolerated, and the listener is still
			// dropped from the map; any other code throws and keeps the entry.
			if (!removeErrorHandlerNative(getHandle(), errorDic.get(listener).context))
			if (getLastErrorCode() != 5) throwLastRuntimeException();
			errorDic.remove(listener);
		}
	}

	private native long addErrorHandlerNative(long validatorHandle, ErrorNativeClass errorHandler);

	private native boolean removeErrorHandlerNative(long validatorHandle, long context);

	/**
	 * Creates an object for validating PDF documents.
	 */
	public Validator() {this(newHelper());}

	private static long newHelper()
	{
		long handle = newNative();
		if (handle == 0)
		{
			switch (NativeObject.getLastErrorCode())
			{
				// A 0 handle with no recorded error code still has to throw, because the shared
				// helper might throw nothing when no error is set.
				case 0: throw new RuntimeException("An unexpected error occurred");
				default: NativeObject.throwLastRuntimeException();
			}
		}
		return handle;
	}

	private static native long newNative();

	/**
	 * Validates the specified document against the standard.
	 *
	 * @param document the document to be validated
	 *
	 * @return the validation result with information about validated document
	 *
	 * @throws LicenseException the license is invalid
	 * @throws ProcessingException in case of input/output errors or problems with files/streams
	 */
	public ValidationResult validate(Document document) throws LicenseException, ProcessingException
	{
		// The null check is done here as well as in the two-argument overload, so the exception
		// comes from the method the caller actually used.
		if (document == null) throw new IllegalArgumentException("Argument 'document' must not be null.", new NullPointerException("'document'"));
		// A null options argument selects the native default validation settings.
		return validate(document, null);
	}

	/**
	 * Validates the specified document against the standard.
	 *
	 * @param document the document to be validated
	 * @param options the options on how to validate the document
	 *
	 * @return the validation result with information about validated document
	 *
	 * @throws LicenseException the license is invalid
	 * @throws ProcessingException in case of input/output errors or problems with files/streams
	 */
	public ValidationResult validate(Document document, ValidationOptions options) throws LicenseException, ProcessingException
	{
		if (document == null) throw new IllegalArgumentException("Argument 'document' must not be null.", new NullPointerException("'document'"));

		// Both the handle and the Java object are passed for document and options, so the native
		// side can tie the call to the Java wrappers.
		long retHandle = validateNative(getHandle(), getHandle(document), document, getHandle(options), options);
		if (retHandle == 0)
		{
			switch (NativeObject.getLastErrorCode())
			{
				// A 0 result with error code 0 means no error was recorded, and it still must
				// throw.
				case 0: throw new RuntimeException("An unexpected error occurred");
				case 12: throw new LicenseException(NativeObject.getLastErrorMessage());
				// Code 12 maps to LicenseException and code 21 to ProcessingException; the other
				// codes go through the generic runtime mapping.
				case 21: throw new ProcessingException(NativeObject.getLastErrorMessage());
				default: NativeObject.throwLastRuntimeException();
			}
		}
		return ValidationResult.createDynamicObject(retHandle);
	}

	private native long validateNative(long validatorHandle, long documentHandle, Document document, long optionsHandle, ValidationOptions options);

	/**
	 * Analyzes the specified document.
	 *
	 * @param document the document to be analyzed
	 *
	 * @return the analysis result
	 *
	 * @throws LicenseException the license is invalid
	 */
	public AnalysisResult analyze(Document document) throws LicenseException
	{
		if (document == null) throw new IllegalArgumentException("Argument 'document' must not be null.", new NullPointerException("'document'"));
		return analyze(document, null);
	}

	/**
	 * Analyzes the specified document.
	 *
	 * @param document the document to be analyzed
	 * @param options the specific options used for the analysis
	 *
	 * @return the analysis result
	 *
	 * @throws LicenseException the license is invalid
	 */
	public AnalysisResult analyze(Document document, AnalysisOptions options) throws LicenseException
	{
		if (document == null) throw new IllegalArgumentException("Argument 'document' must not be null.", new NullPointerException("'document'"));

		long retHandle = analyzeNative(getHandle(), getHandle(document), document, getHandle(options), options);
		if (retHandle == 0)
		{
			switch (NativeObject.getLastErrorCode())
			{
				case 0: throw new RuntimeException("An unexpected error occurred");
				// analyze also maps code 3 to IllegalArgumentException, which validate does not,
				// and it has no mapping for code 21.
				case 3: throw new IllegalArgumentException(NativeObject.getLastErrorMessage());
				case 12: throw new LicenseException(NativeObject.getLastErrorMessage());
				default: NativeObject.throwLastRuntimeException();
			}
		}
		return AnalysisResult.createDynamicObject(retHandle);
	}

	private native long analyzeNative(long validatorHandle, long documentHandle, Document document, long optionsHandle, AnalysisOptions options);
}
