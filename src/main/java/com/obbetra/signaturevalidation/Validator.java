package com.obbetra.signaturevalidation;

import com.obbetra.LicenseException;
import com.obbetra.ProcessingException;
import com.obbetra.internal.NativeObject;
import com.obbetra.pdf.Document;
import com.obbetra.pdf.SignedSignatureField;
import com.obbetra.signaturevalidation.profiles.Profile;

import java.util.EventListener;
import java.util.EventObject;
import java.util.Hashtable;

/**
 * Java wrapper around a native validator handle. Each method passes the handle to native code and
 * turns failure results into exceptions.
 */
public class Validator extends NativeObject
{
	protected Validator(long nativeHandle)
	{
		super(nativeHandle);
	}
	
	/**
	 * Wraps an existing native handle and allocates nothing new.
	 */
	static public Validator createDynamicObject(long nativeHandle)
	{
		return new Validator(nativeHandle);
	}
	
	/**
	 * Provides information that is returned to the ConstraintListener.
	 *
	 * @see Validator.ConstraintListener
	 */
	public class Constraint extends EventObject
	{
		/**
		 * Private, so only the callback wrapper below creates these events.
		 */
		private Constraint(Object source, String message, Indication indication, SubIndication subIndication, SignedSignatureField signature, String dataPart)
		{
			super(source);
			
			this.message= message;
			this.indication= indication;
			this.subIndication= subIndication;
			this.signature= signature;
			this.dataPart= dataPart;
		}
	
		/**
		 * Returns an informative message about the problem.
		 * 
		 * @return The message to be written.
		 */
		public String getMessage()
		{
			return message;
		}
   
		/**
		 * Returns the indication for the message.
		 * 
		 * @return The indication for the message.
		 */
		public Indication getIndication()
		{
			return indication;
		}
   
		/**
		 * Returns the sub indication for the message.
		 * 
		 * @return The sub indication for the message.
		 */
		public SubIndication getSubIndication()
		{
			return subIndication;
		}
   
		/**
		 * Returns the relevant signature.
		 * 
		 * @return The signature related to the constraint message.
		 */
		public SignedSignatureField getSignature()
		{
			return signature;
		}
   
		/**
		 * Returns the name of the relevant data part.
		 * 
		 * @return The name of the relevant data part related to the constraint message.
		 */
		public String getDataPart()
		{
			return dataPart;
		}
   
		/**
		 * Fixed so that serialized events stay compatible while the fields are unchanged.
		 */
		private static final long serialVersionUID = 1061L;
	
		private String message;
		private Indication indication;
		private SubIndication subIndication;
		private SignedSignatureField signature;
		private String dataPart;
	}   

	/**
	 * Bridges one Java listener to one native registration. The native side calls
	 * constraintHandler, and context keeps the registration id that removeConstraintListener
	 * needs.
	 */
	private class ConstraintNativeClass
	{
		public ConstraintNativeClass(ConstraintListener listener)
		{
			this.listener= listener;
		}
   
		public void constraintHandler(String message, Indication indication, SubIndication subIndication, SignedSignatureField signature, String dataPart)
		{        
			// The event source is the Validator that raised the constraint.
			Constraint event= new Constraint(Validator.this, message, indication, subIndication, signature, dataPart);
			// An exception thrown by the listener is caught and dropped here, so it never leaves
			// this callback.
			try
			{
				this.listener.constraint(event);
			}
			catch(Exception ex)
			{
			}
		}
      
		private Validator.ConstraintListener listener;
		private long context;
	}

	/**
	* Defines a type for a listener to the constraint event.
	* 
	* Implementations of this interface listen to the Constraint event of the Validator.
	* The Constraint class provides information about the reason for the message.
	*
	* @see #addConstraintListener(ConstraintListener)
	* @see #removeConstraintListener(ConstraintListener)
	*/
	
	public interface ConstraintListener extends EventListener
	{
	   /**
	    * Called when a constraint message arises during validation.
	    * 
	    * @param event Event data
	    */
	   public void constraint(Constraint event);
	}
	
	/**
	 * Maps each listener to its native registration, so adding the same listener twice registers
	 * it only once. Hashtable rejects null keys, so a null listener throws NullPointerException.
	 */
	private Hashtable<ConstraintListener, ConstraintNativeClass> constraintDic = new Hashtable<>();
	
	/**
	 * Adds a listener for constraint messages generated during validation.
	 *
	 * @param listener Listener that will be informed whenever a constraint message arises.
	 * 
	 * @see Validator.ConstraintListener#constraint(Constraint)
	 */
	public void addConstraintListener(ConstraintListener listener)
	{
		if(!constraintDic.containsKey(listener))
		{
			ConstraintNativeClass eventNativeClass= new ConstraintNativeClass(listener);
			
			// A context of 0 means the native registration failed.
			long context= addConstraintHandlerNative(getHandle(), eventNativeClass);
			if(context == 0)
				throwLastRuntimeException();

			// The map entry is stored only after a successful registration, so a failed add leaves
			// no entry behind.
			eventNativeClass.context= context;
			
	        constraintDic.put(listener,eventNativeClass);    
		}
	}

	/**
	 * Removes a registered listener for constraint messages.
	 *
	 * @param listener Listener that is to be removed.
	 * 
	 * @see Validator.ConstraintListener#constraint(Constraint)
	 */
	public void removeConstraintListener(ConstraintListener listener)
	{
		if(constraintDic.containsKey(listener))
		{
			// Error code 5 is tolerated here. In that case, and on success, the listener is still
			// removed from the map.
			if(!removeConstraintHandlerNative(getHandle(), constraintDic.get(listener).context))
			{
			    if(getLastErrorCode() != 5)
				    throwLastRuntimeException();
			}
       
			constraintDic.remove(listener);
       
		}
	}
	
	/**
	 * The object used to validate signatures.
	 */
	public Validator()
	{
		this(newHelper());
	}
	
	/**
	 * A handle of 0 means creation failed. Error code 0 means no specific error was recorded, so a
	 * generic RuntimeException is thrown.
	 */
	private static long newHelper()
	{
		long handle= newNative();
		if(handle == 0)
		{         
         switch(getLastErrorCode())
         {
            default:
            	throwLastRuntimeException();
            	break;
            case 0:
            	throw new RuntimeException("An unexpected error occurred");
         }
		}
		
		return handle;
	}
	
	/**
	 * Validates all signatures identified using signatureSelector in document with profile.
	 * 
	 * @param document Document that contains the signatures to be validated.
	 * @param profile Profile that defines how signatures will be validated.
	 * @param signatureSelector Select the signatures.
	 * 
	 * @return A Result object with the validation results.
	 * @exception LicenseException A valid license for this API is required.
	 */
	public ValidationResults validate(Document document, Profile profile, SignatureSelector signatureSelector) throws LicenseException, ProcessingException
	{
		// Null arguments are rejected before any native call.
		if(document == null)
			throw new IllegalArgumentException("Argument 'document' must not be null.", new NullPointerException("'document'"));
    		
		if(profile == null)
			throw new IllegalArgumentException("Argument 'profile' must not be null.", new NullPointerException("'profile'"));
    		
		if(signatureSelector == null)
			throw new IllegalArgumentException("Argument 'selector' must not be null.", new NullPointerException("'selector'"));

		// Both each handle and its Java object are passed to native code.
		long retHandle=validateNative(getHandle(), getHandle(document), document, getHandle(profile), profile, signatureSelector.getValue());
		// A handle of 0 means failure. Codes 12 and 21 map to the checked exceptions in the
		// signature, and code 0 to a generic RuntimeException.
		if(retHandle == 0)
		{         
         switch(getLastErrorCode())
         {
            default:
            	throwLastRuntimeException();
            	break;
            case 0:
            	throw new RuntimeException("An unexpected error occurred");
            case 12:
            	throw new LicenseException(getLastErrorMessage());
            case 21:
         	    throw new ProcessingException(getLastErrorMessage());
         }
		}

		return ValidationResults.createDynamicObject(retHandle);
	}

	private native long addConstraintHandlerNative(long handle, ConstraintNativeClass nativeListener);
	private native boolean removeConstraintHandlerNative(long handle, long context);
	private static native long newNative();
	private native long validateNative(long handle, long documentHandle, Document document, long profileHandle, Profile profile, int signatureSelector);	
}
