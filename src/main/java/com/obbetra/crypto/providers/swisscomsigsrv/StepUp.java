package com.obbetra.crypto.providers.swisscomsigsrv;

import com.obbetra.internal.NativeObject;

import java.net.URI;
import java.util.EventListener;
import java.util.EventObject;
import java.util.Hashtable;

/**
 * Holds a native step-up object whose msisdn, message and language live on the native side;
 * setters only store values, which are checked when used.
 */
public class StepUp extends NativeObject {

	protected StepUp(long handle) {
		super(handle);
	}

	public static StepUp createDynamicObject(long handle) {
		return new StepUp(handle);
	}
	

	/** 
	* An event indicating that consent is required.
	*/
	public class ConsentRequired extends EventObject {

		/**
		 * A fixed value keeps the serialized form stable; ConsentRequired is an inner class, so
		 * serializing it also pulls in the enclosing StepUp.
		 */
		private static final long serialVersionUID = 1563L;
		
		private URI url;
		
		private ConsentRequired(Object source, String url) {
			super(source);
			// URI.create throws IllegalArgumentException if native code passes a string that is
			// not a valid URI.
			this.url = URI.create(url);
		}

		/** The url to be used for consent */
		public URI getUrl() {
			return url;
		}

	}	

	/**
	* Triggered when user consent is required.
	*/
	public interface ConsentRequiredListener extends EventListener {

		/**
		* Handles the ConsentRequired event
		*/
		public void consentRequired(ConsentRequired args);

	}
	
	/**
	 * Maps each listener to its native wrapper so the same context can be found again on removal;
	 * adding a listener twice registers it only once.
	 */
	private Hashtable<ConsentRequiredListener, ConsentRequiredNativeClass> consentRequiredDic = new Hashtable<ConsentRequiredListener, StepUp.ConsentRequiredNativeClass>();
	
	private class ConsentRequiredNativeClass {
		private ConsentRequiredListener listener;
		/**
		 * Native registration token; removal needs it to unhook the handler.
		 */
		private long context;
		
		public ConsentRequiredNativeClass(ConsentRequiredListener listener) {
			this.listener = listener;
		}
		
		/**
		 * Called only from native code by name, so it must keep its name and its String parameter
		 * even though Java never calls it.
		 */
		@SuppressWarnings("unused")
		public void consentRequiredHandler(String url) {
			ConsentRequired event = new ConsentRequired(StepUp.this, url);
			// Exceptions from the listener are swallowed so they never travel back into the native
			// caller.
			try {
				listener.consentRequired(event);
			} catch (Exception e) {
				// ignore all errors and continue
			}
		}
	}
	
	/**
	* Triggered when user consent is required.
	*/
	public void addConsentRequiredListener(ConsentRequiredListener listener) {
		if(!consentRequiredDic.containsKey(listener)) {
			ConsentRequiredNativeClass eventNativeClass = new ConsentRequiredNativeClass(listener);
			// The wrapper is stored only after native registration succeeds, so a failed add
			// leaves the map unchanged.
			long context = addConsentRequiredHandlerNative(getHandle(), eventNativeClass);
			if(context == 0) throwLastRuntimeException();
			eventNativeClass.context = context;
			consentRequiredDic.put(listener, eventNativeClass);
		}		
	}
	
	/**
	* Stops the given listener from being triggered when user consent is required.
	*/
	public void removeConsentRequiredListener(ConsentRequiredListener listener) {
		if(consentRequiredDic.containsKey(listener)) {
			boolean done = removeConsentRequiredHandlerNative(getHandle(), consentRequiredDic.get(listener).context);
			// Error code 5 on removal is tolerated and the entry is still dropped; any other
			// failure throws and keeps the entry in the map.
			if(!done && getLastErrorCode() != 5) throwLastRuntimeException();
			consentRequiredDic.remove(listener);
		}		
	}
	
	
	/**
	* Initializes a new instance of the StepUp class. 
	* @param msisdn {@code String}
	* The msisdn to use for consent. Must be in international format '+xxxxxxxxxxx'
	* @param message {@code String}
	* The message to show the user. Only characters from the GSM 7-bit default alphabet (GSM 03.38 , GSM 03.36) are allowed
	* @param language {@code String}
	* The language to use, represented as a 2-letter ISO 639-1 language code (e.g. de) or 5-letter code (e.g. de-CH). 
	* Best practice is to use the user's current culture.
	*/
	public StepUp(String msisdn, String message, String language) {
		this(newHelper(msisdn, message, language));
	}

	/**
	 * All three values must be non-null; their formats are not checked here but when the step-up
	 * is used.
	 */
	private static long newHelper(String msisdn, String message, String language) {
		if (msisdn == null) throw new IllegalArgumentException("Argument 'msisdn' must not be null.", new NullPointerException("'msisdn'"));
		if (message == null) throw new IllegalArgumentException("Argument 'message' must not be null.", new NullPointerException("'message'"));
		if (language == null) throw new IllegalArgumentException("Argument 'language' must not be null.", new NullPointerException("'language'"));

		long handle = newNative(msisdn, message, language);
		
		 if (handle == 0) {
			switch(getLastErrorCode()) {
				case 0:
				// no error code was reported
				throw new RuntimeException("An unexpected error occurred");
				default:
				// unexpected exception type
				throwLastRuntimeException();
			}
		} 
		return handle;
	}
	
	
	/** 
	* The msisdn to use for consent. Must be in international format '+xxxxxxxxxxx'.
	* The property value is verified on use.
	*/
	public String getMSISDN() {
		String retVal = getMSISDNNative(getHandle());		
		// A null result means the native read failed; the error code then chooses the exception.
		if (retVal == null) {
			switch(getLastErrorCode()) {
				case 0:
				// no error code was reported
				throw new RuntimeException("An unexpected error occurred");
				default:
				// unexpected exception type
				throwLastRuntimeException();
			}
		} 
		return retVal;
	}

	/** 
	* The msisdn to use for consent. Must be in international format '+xxxxxxxxxxx'.
	* The property value is verified on use.
	*/
	public void setMSISDN(String value) {
		if (value == null) throw new IllegalArgumentException("Argument 'value' must not be null.", new NullPointerException("'value'"));

		// A false result means the native store failed.
		boolean retVal = setMSISDNNative(getHandle(), value);		
		if (!retVal) {
			switch(getLastErrorCode()) {
				case 0:
				// no error code was reported
				throw new RuntimeException("An unexpected error occurred");
				default:
				// unexpected exception type
				throwLastRuntimeException();
			}
		} 
	}

	/** 
	* The message to show the user. Only characters from the GSM 7-bit default alphabet (GSM 03.38 , GSM 03.36) are allowed.
	* The property value is verified on use.
	*/
	public String getMessage() {
		String retVal = getMessageNative(getHandle());		
		if (retVal == null) {
			switch(getLastErrorCode()) {
				case 0:
				// no error code was reported
				throw new RuntimeException("An unexpected error occurred");
				default:
				// unexpected exception type
				throwLastRuntimeException();
			}
		} 
		return retVal;
	}

	/** 
	* The message to show the user. Only characters from the GSM 7-bit default alphabet (GSM 03.38 , GSM 03.36) are allowed.
	* The property value is verified on use.
	*/
	public void setMessage(String value) {
		if (value == null) throw new IllegalArgumentException("Argument 'value' must not be null.", new NullPointerException("'value'"));

		boolean retVal = setMessageNative(getHandle(), value);		
		if (!retVal) {
			switch(getLastErrorCode()) {
				case 0:
				// no error code was reported
				throw new RuntimeException("An unexpected error occurred");
				default:
				// unexpected exception type
				throwLastRuntimeException();
			}
		} 
	}

	/** 
	* The language to use, represented as a 2-letter ISO 639-1 language code (e.g. de) or 5-letter code (e.g. de-CH). Best practice is to use the user's current culture.
	* The property value is verified on use.
	*/
	public String getLanguage() {
		String retVal = getLanguageNative(getHandle());		
		if (retVal == null) {
			switch(getLastErrorCode()) {
				case 0:
				// no error code was reported
				throw new RuntimeException("An unexpected error occurred");
				default:
				// unexpected exception type
				throwLastRuntimeException();
			}
		} 
		return retVal;
	}

	/** 
	* The language to use, represented as a 2-letter ISO 639-1 language code (e.g. de) or 5-letter code (e.g. de-CH). Best practice is to use the user's current culture.
	* The property value is verified on use.
	*/
	public void setLanguage(String value) {
		if (value == null) throw new IllegalArgumentException("Argument 'value' must not be null.", new NullPointerException("'value'"));

		boolean retVal = setLanguageNative(getHandle(), value);		
		if (!retVal) {
			switch(getLastErrorCode()) {
				case 0:
				// no error code was reported
				throw new RuntimeException("An unexpected error occurred");
				default:
				// unexpected exception type
				throwLastRuntimeException();
			}
		} 
	}


	//////////////////////////////////////////////////////////////////////
	//Native part
	//////////////////////////////////////////////////////////////////////
	private native long addConsentRequiredHandlerNative(long handle, ConsentRequiredNativeClass nativeClass);

	private native boolean removeConsentRequiredHandlerNative(long handle, long context);

	private static native long newNative(String msisdn, String message, String language);

	private native String getMSISDNNative(long handle);

	private native boolean setMSISDNNative(long handle, String value);

	private native String getMessageNative(long handle);

	private native boolean setMessageNative(long handle, String value);

	private native String getLanguageNative(long handle);

	private native boolean setLanguageNative(long handle, String value);
	
}
