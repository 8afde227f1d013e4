package com.obbetra.pdfvalidator;

/**
 * One finding of a validation with {@link PdfValidatorAPI}: its error code, its message and the
 * page it was found on. Returned by getFirstError / getNextError.
 */
public class PdfError {

   /**
    * All fields are final, so a finding cannot change once native code has built it.
    */
   private final int errorCode;
   private final String message;
   private final int pageNo;

   /**
    * Creates a finding.
    *
    * @param errorCode the error code of the finding
    * @param message the description of the finding
    * @param pageNo the page number, starting at 1; 0 if the finding belongs to no page
    */
   public PdfError(int errorCode, String message, int pageNo) {
      // The values are stored as given; message may be null and pageNo is not range-checked.
      this.errorCode = errorCode;
      this.message = message;
      this.pageNo = pageNo;
   }

   /**
    * The error code of the finding.
    */
   public int getErrorCode() {
      return errorCode;
   }

   /**
    * The description of the finding.
    */
   public String getMessage() {
      return message;
   }

   /**
    * The page number of the finding, starting at 1; 0 if it belongs to no page.
    */
   public int getPageNo() {
      return pageNo;
   }
}
