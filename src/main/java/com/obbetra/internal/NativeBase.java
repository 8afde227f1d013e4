/*
 * Shared base for the Java wrappers over the native library: it loads and initializes that library
 * once, when the class is first initialized, and uninitializes it when the JVM shuts down. Its
 * main job is turning the native last-error state, an integer code plus a message, into Java
 * exceptions in three forms: unchecked with library exceptions wrapped as causes, checked, or
 * built but not thrown. It also converts between EnumSet values and integer bit masks, and reads
 * the handles of possibly null wrapper objects.
 */
package com.obbetra.internal;

import com.obbetra.ConformanceException;
import com.obbetra.CorruptException;
import com.obbetra.ExistsException;
import com.obbetra.GenericException;
import com.obbetra.HttpException;
import com.obbetra.LicenseException;
import com.obbetra.NotFoundException;
import com.obbetra.PasswordException;
import com.obbetra.PdfToolsException;
import com.obbetra.PermissionException;
import com.obbetra.ProcessingException;
import com.obbetra.RetryException;
import com.obbetra.UnknownFormatException;
import com.obbetra.UnsupportedFeatureException;

import java.io.IOException;
import java.util.EnumSet;

public abstract class NativeBase {
    
	static {
		// Initialization is tried first in case the native code is already linked. An
		// UnsatisfiedLinkError means it is not, so the library named PdfToolsSdk is loaded from
		// the library path and initialization is retried. A second failure propagates out of the
		// static initializer.
		try {
			NativeBase.initialize();
			// Registering hook to uninitialize the native library
			NativeBase.addShutdownHook();
		}
		catch (UnsatisfiedLinkError ue) {
			System.loadLibrary("PdfToolsSdk");
			NativeBase.initialize();
			// Registering hook to uninitialize the native library
			NativeBase.addShutdownHook();
		}
	}
	
	// Forbidding the creation of instances other than internal classes
	protected NativeBase() {
	}

	// Throws the last error as an unchecked exception; returns if the last call succeeded
	protected static void throwLastRuntimeException() {
		throwLastRuntimeException(true);
	}
	
	/**
	 * Library exceptions and IOException are wrapped as the cause of a RuntimeException, so
	 * callers without matching throws clauses can still raise them. For example, code 17 becomes a
	 * RuntimeException caused by PasswordException. Codes 1 to 3 map to standard unchecked types,
	 * and unlisted codes give a RuntimeException with the native message. For code 0, the flag
	 * decides: true returns, false raises a wrapped GenericException.
	 */
	protected static void throwLastRuntimeException(boolean sourceCanThrowALogicException) {
		switch (getLastErrorCode()) {
		case 1:
    		throw new java.lang.UnsupportedOperationException(getLastErrorMessage());
		case 2:
			throw new java.lang.IllegalStateException(getLastErrorMessage());
		case 3:
            throw new java.lang.IllegalArgumentException(getLastErrorMessage());
		case 4:
			throw new java.lang.RuntimeException(new java.io.IOException(getLastErrorMessage()));
		case 5:
			throw new java.lang.RuntimeException(new com.obbetra.NotFoundException(getLastErrorMessage()));
        case 10:
        	throw new java.lang.RuntimeException(new GenericException(getLastErrorMessage()));
        case 12:
        	throw new java.lang.RuntimeException(new LicenseException(getLastErrorMessage()));
		case 15:
			throw new java.lang.RuntimeException(new UnknownFormatException(getLastErrorMessage()));
		case 16:
			throw new java.lang.RuntimeException(new CorruptException(getLastErrorMessage()));
		case 17:
			throw new java.lang.RuntimeException(new PasswordException(getLastErrorMessage()));
		case 18:
			throw new java.lang.RuntimeException(new ConformanceException(getLastErrorMessage()));
		case 19:
			throw new java.lang.RuntimeException(new UnsupportedFeatureException(getLastErrorMessage()));
		case 21:
			throw new java.lang.RuntimeException(new ProcessingException(getLastErrorMessage()));
		case 22:
			throw new java.lang.RuntimeException(new ExistsException(getLastErrorMessage()));
		case 23:
			throw new java.lang.RuntimeException(new PermissionException(getLastErrorMessage()));
		case 24:
			throw new java.lang.RuntimeException(new HttpException(getLastErrorMessage()));
		case 25:
            throw new java.lang.RuntimeException(new RetryException(getLastErrorMessage()));
		case 0:
			if (sourceCanThrowALogicException) {
				  return;
			}
			throw new java.lang.RuntimeException(new GenericException(getLastErrorMessage()));
		}
		throw new java.lang.RuntimeException(getLastErrorMessage());
	}

	/**
	 * Checked counterpart of throwLastRuntimeException. Uses the same code table, but IOException
	 * and the library exceptions are thrown directly. Codes 1 to 3 stay unchecked. Code 0 returns
	 * only when the flag is true. Codes not listed give a plain RuntimeException with the native
	 * message.
	 */
	protected static void throwLastError(boolean sourceCanThrowALogicException) throws PdfToolsException, java.io.IOException {
		switch (getLastErrorCode()) {
		case 1:
    		throw new java.lang.UnsupportedOperationException(getLastErrorMessage());
		case 2:
			throw new java.lang.IllegalStateException(getLastErrorMessage());
		case 3:
            throw new java.lang.IllegalArgumentException(getLastErrorMessage());
		case 4:
			throw new java.io.IOException(getLastErrorMessage());
		case 5:
			throw new com.obbetra.NotFoundException(getLastErrorMessage());
        case 10:
            throw new GenericException(getLastErrorMessage());
        case 12:
            throw new LicenseException(getLastErrorMessage());
		case 15:
			throw new UnknownFormatException(getLastErrorMessage());
		case 16:
			throw new CorruptException(getLastErrorMessage());
		case 17:
			throw new PasswordException(getLastErrorMessage());
		case 18:
			throw new ConformanceException(getLastErrorMessage());
		case 19:
			throw new UnsupportedFeatureException(getLastErrorMessage());
		case 21:
			throw new ProcessingException(getLastErrorMessage());
		case 22:
			throw new ExistsException(getLastErrorMessage());
		case 23:
			throw new PermissionException(getLastErrorMessage());
		case 24:
			throw new HttpException(getLastErrorMessage());
		case 25:
            throw new RetryException(getLastErrorMessage());
		case 0:
			if (sourceCanThrowALogicException) {
				  return;
			}
			// Unlike the unchecked variant, code 0 with the flag false uses a fixed message rather
			// than the native one.
			throw new java.lang.RuntimeException("An unexpected error occurred");
		}		
		throw new java.lang.RuntimeException(getLastErrorMessage());
	}

	/**
	 * Builds the exception without throwing it. Returns null when there is nothing to raise: code
	 * 0 with the flag true. A code not listed gives a plain RuntimeException with the message.
	 */
	protected static Exception createError(int errorCode, String errorMessage, boolean sourceCanThrowALogicException) {
		// Works only from the code and message passed in and never reads the native error state,
		// so it can build exceptions for errors captured earlier.
		switch (errorCode) {
		case 1:
			return new java.lang.UnsupportedOperationException(errorMessage);
		case 2:
			return new java.lang.IllegalStateException(errorMessage);
		case 3:
			return new java.lang.IllegalArgumentException(errorMessage);
		case 4:
			return new java.io.IOException(errorMessage);
		case 5:
			return new com.obbetra.NotFoundException(errorMessage);
        case 10:
            return new GenericException(errorMessage);
        case 12:
            return new LicenseException(errorMessage);
		case 15:
			return new UnknownFormatException(errorMessage);
		case 16:
			return new CorruptException(errorMessage);
		case 17:
			return new PasswordException(errorMessage);
		case 18:
			return new ConformanceException(errorMessage);
		case 19:
			return new UnsupportedFeatureException(errorMessage);
		case 21:
			return new ProcessingException(errorMessage);
		case 22:
			return new ExistsException(errorMessage);
		case 23:
			return new PermissionException(errorMessage);
		case 24:
			return new HttpException(errorMessage);
		case 25:
            return new RetryException(errorMessage);
		case 0:
			if (!sourceCanThrowALogicException) {
				return new java.lang.RuntimeException("An unexpected error occurred");
			}
			return null;
		}
		return new java.lang.RuntimeException(errorMessage);
	}
	
	/**
	 * Defaults the flag to true, so a zero code returns without throwing.
	 */
	protected static void throwLastError() throws PdfToolsException, java.io.IOException {
		throwLastError(true);
	}
	
	// Helper function for enum flag combination
	@SuppressWarnings("unchecked")
	protected static <E extends Enum<E> & Flag> int getFlags(EnumSet<E> eset) {
	    // ORs each member's flag into one mask. An empty set gives 0, and shared bits collapse;
	    // for example, flags 1 and 4 give 5.
	    int flags = 0;
	    for (E e : eset) {
	        flags |= e.getFlag();
	    }
	    return flags;
	}
	
	// Helper function for enum flag split
    @SuppressWarnings("unchecked")
	protected static <E extends Enum<E> & Flag> EnumSet<E> getEnumSet(int flags, Class<E> clazz) {
        EnumSet<E> eset = EnumSet.noneOf(clazz);
        // A constant is included when any of its bits is set in flags, so with constants 1, 2 and
        // 4, flags 5 yields the first and third. Bits with no matching constant are dropped, and a
        // constant whose flag is 0 is never included.
        for (E x : clazz.getEnumConstants()) {
            if ((x.getFlag() & flags) != 0) {
            	eset.add(x);
            }
        }
        return eset;
    }
	
	// Helper to get internal handle
	protected static long getHandle(NativeObject object) {
		// Mapping null to 0 lets optional arguments be passed to native calls without a separate
		// check at each call site.
		if (object == null) {
			return 0;
		}
		return object.getHandle();
	}
	
	// Increments n of reference for native objects
	protected static void addRef(NativeObject object) {
		if (object == null) {
			return;
		}
		object.addRef();
	}
	
	// Should be overriden by child classes
	protected long getHandle() throws java.lang.Exception {
		throw new java.lang.Exception("Not implemented.");
	}
	
	// Retrieves the last error
	protected static native int    getLastErrorCode();
	protected static native String getLastErrorMessage();
	protected static native void   setLastErrorNative(int errorCode, String errorMessage);

	private static native void initialize();
	private static native void uninitialize();
	
	private static void addShutdownHook() {
		// The hook thread calls uninitialize at JVM shutdown. It is registered only from the
		// static initializer, so once per class initialization.
		Runtime.getRuntime().addShutdownHook(new Thread() {
			@Override
			public void run() {
				NativeBase.uninitialize();
			}
		});
	}		
}
