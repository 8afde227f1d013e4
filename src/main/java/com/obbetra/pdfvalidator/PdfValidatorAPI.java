/*
 * Java bindings to a native PDF validation library. The constructor creates a native object;
 * callers then open a document from a file, byte array or stream, validate it, read errors with
 * getFirstError followed by getNextError, and close it. Loading the class initializes the native
 * side. Finalization destroys the native object.
 */
package com.obbetra.pdfvalidator;

import com.obbetra.NativeLibrary;
import com.obbetra.sys.Stream;

public class PdfValidatorAPI extends NativeLibrary {

   public PdfValidatorAPI() {
      // Each instance gets its own native object here, before any open call.
      createObject();
   }

   public static native boolean setLicenseKey(final String key);
   public static native boolean getLicenseIsValid();
   
   private native boolean createObject();
   public native void destroyObject();
   
   // open file
   public native boolean open(String inputFile, String pdfPassword, int validationMode);

   // open memory array
   public native boolean open(byte[] inputBuffer, String pdfPassword, int validationMode);

   // open stream
   public native boolean open(Stream inputStream, String pdfPassword, int validationMode);

   public native boolean close();

   // validate
   public native boolean validate();

   // errorhandling
   public native PdfError getFirstError();
   /**
    * Returns the error after the one last returned, so getFirstError must be called first.
    */
   public native PdfError getNextError();

   public native int getErrorCode();

   // error reporting
   public native void setStopOnError(boolean stop);
   public native boolean getStopOnError();
   public native void setReportingLevel(int level);
   public native int getReportingLevel();

   // other
   public native int getCategories();
   public native String getCategoryText(int category);
   public native int getCompliance();

   public native void setNoTempFiles(boolean noTempFiles);
   public native boolean getNoTempFiles();

   protected static native void initialize(String minPdfAPIVersion);

   /**
    * Runs destroyObject when the garbage collector finalizes this instance.
    */
   protected void finalize() throws Throwable {
      destroyObject();
   }

   /**
    * No Java code in this class assigns this field.
    */
   protected long _handle;

   static {
      try {
         // If the native methods are not yet linked, this throws UnsatisfiedLinkError. The catch
         // then loads the library by name and retries, and a second failure propagates out of
         // class initialization.
         initialize("4.4.0.0");
      }
      catch (java.lang.UnsatisfiedLinkError exception) {
         System.loadLibrary("PdfValidatorAPI");
         initialize("4.4.0.0");
      }
   }
}
