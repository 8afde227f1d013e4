package com.obbetra.pdfa.conversion;

import com.obbetra.ConformanceException;
import com.obbetra.CorruptException;
import com.obbetra.GenericException;
import com.obbetra.LicenseException;
import com.obbetra.NotFoundException;
import com.obbetra.ProcessingException;
import com.obbetra.UnsupportedFeatureException;
import com.obbetra.internal.NativeObject;
import com.obbetra.pdf.Document;
import com.obbetra.pdf.OutputOptions;
import com.obbetra.pdfa.validation.AnalysisResult;
import com.obbetra.sys.Stream;

import java.io.IOException;
import java.time.OffsetDateTime;
import java.util.EventListener;
import java.util.EventObject;
import java.util.Hashtable;

/** 
 PDF/A Converter 
 */
public class Converter extends NativeObject {

    /**
     * Wraps an existing native converter handle without allocating a new one.
     */
    protected Converter(long handle) {
        super(handle);
    }

    public static Converter createDynamicObject(long handle) {
        return new Converter(handle);
    }

    /** 
    Converter event listener.
    */
    public interface ConversionEventListener extends EventListener {
    /**
      Handle conversion information.
      @param event Event information.
      */
       void conversionEvent(ConversionEvent event);
    }


    /** 
    Conversion Event Params.
    */
   public class ConversionEvent extends EventObject {
        /**
         * Objects of this inner class also hold a reference to the converter that created them.
         */
        private static final long serialVersionUID = 1576L;

        private String dataPart;
        private String message;
        private EventSeverity severity;
        private EventCategory category;
        private EventCode code;
        private String context;
        private int pageNo;

        /**
         * The constructor is private, so events are only built by the native callback bridge.
         */
        private ConversionEvent(Object source, String dataPart, String message, EventSeverity severity, EventCategory category, EventCode code, String context, int pageNo) {
            super(source);
            this.dataPart = dataPart;
            this.message = message;
            this.severity = severity;
            this.category = category;
            this.code = code;
            this.context = context;
            this.pageNo = pageNo;
        }

        /**
         Name of the document data part. 
         */
       
        public String getDataPart() {
        
                return this.dataPart; 
        
        }
        /**
         Description of the event. 
         */
       
        public String getMessage() {
        
                return this.message; 
        
        }
        /**
        Information about the event severity.
         */
       
        public EventSeverity getSeverity() {
        
                return this.severity; 
        
        }
        /**
        Information about the event category.
         */
       
        public EventCategory getCategory() {
        
                return this.category; 
        
        }
        /**
        Information about the event code.
         */
       
        public EventCode getCode() {
        
                return this.code; 
        
        }
        /**
         Context of the event. 
         */
       
        public String getContext() {
        
                return this.context; 
        
        }
        /**
         Page number for which the event was triggered.  
         */
       
        public int getPageNo() {
        
                return this.pageNo; 
        
        }
    }


    /**
     * This is the bridge object called by the native side. It stores the context token needed to
     * unregister the listener later.
     */
    private class ConversionEventNativeClass {
        private ConversionEventListener listener;
        private long context;

        public ConversionEventNativeClass(ConversionEventListener listener) {
            this.listener = listener;
        }

        // Called from native code
        @SuppressWarnings("unused")
        public void conversionEventHandler(String dataPart, String message, EventSeverity severity, EventCategory category, EventCode code, String context, int pageNo) {
            // The converter is used as the event source.
            ConversionEvent event = new ConversionEvent(Converter.this, dataPart, message, severity, category, code, context, pageNo);
            try {
                // Exceptions from the listener are swallowed so they never travel back into native
                // code; the listener cannot stop a conversion by throwing.
                listener.conversionEvent(event);
            } catch (Exception e) {
                // Catch all exception thrown by listener
            }
        }
    }

    /**
     * Maps each listener to its bridge. A listener that is already present is not registered a
     * second time.
     */
    private Hashtable<ConversionEventListener, ConversionEventNativeClass> conversionEventDic = new Hashtable<>();
    
    private native long addConversionEventHandlerNative(long handle, ConversionEventNativeClass eventNativeClass);
    
    private native boolean removeConversionEventHandlerNative(long handle, long context);

    public void addConversionEventListener(ConversionEventListener listener) { 		
        // Adding the same listener again does nothing, so exactly one native registration exists
        // per listener.
        if (!conversionEventDic.containsKey(listener)) { 			
            ConversionEventNativeClass eventNativeClass = new ConversionEventNativeClass(listener); 			
            long context = addConversionEventHandlerNative(getHandle(), eventNativeClass); 			
            // A context of 0 means the native registration failed; the listener is then not added
            // to the table.
            if (context == 0)				 
            { 				
                throwLastRuntimeException(); 			
            } 			
            // The context is stored before the put so that it is available for removal later.
            eventNativeClass.context = context; 			
            conversionEventDic.put(listener, eventNativeClass); 		
        } 	
    } 	
      	
    public void removeConversionEventListener(ConversionEventListener listener) { 		
        if (conversionEventDic.containsKey(listener)) { 			
            // Error code 5 from the native removal is tolerated, so the Java side still forgets
            // the listener.
            if (!removeConversionEventHandlerNative(getHandle(), conversionEventDic.get(listener).context) && getLastErrorCode() != 5) {				 
                throwLastRuntimeException(); 			
            }     			
            // The listener is removed from the table only after the native removal succeeds or
            // fails with code 5.
            conversionEventDic.remove(listener); 		
        } 	
    } 



    /** 
    Creates a new Converter.
    */
    public Converter() {
        // The handle is allocated first; any failure throws and no converter object is built.
        this(newHelper());
    }


    private static long newHelper() {
        long handle = newNative();
        if (handle == 0) {
            int code = getLastErrorCode();
            // Code 0 means the native side reported no reason, so a generic exception is thrown.
            switch (code) {
            						case 0:
            throw new RuntimeException("An unexpected error occurred");
            default:
                throwLastRuntimeException();
            }
        }
        return handle;
    }


    /**
        Add an invoice XML file as name tree attachment.
        @param invoiceType Indicates the type of invoice XML file.
        @param invoice XML file representing the original bill of goods.
    */
    public void addInvoiceXml(InvoiceType invoiceType, Stream invoice) {    
      if (invoiceType == null) {
            throw new IllegalArgumentException("Argument 'invoiceType' must not be null.", new NullPointerException("'invoiceType'"));
      }
      if (invoice == null) {
            throw new IllegalArgumentException("Argument 'invoice' must not be null.", new NullPointerException("'invoice'"));
      }
        // This delegates with a null relationship, so the native side applies its own default.
        addInvoiceXml(invoiceType, invoice, null);
    }
    
    /**
        Add an invoice XML file as name tree attachment.
        @param invoiceType Indicates the type of invoice XML file.
        @param invoice XML file representing the original bill of goods.
        @param afRelationship Indicates the AF relationship of an XML file.
    */
    public void addInvoiceXml(InvoiceType invoiceType, Stream invoice, AFRelationship afRelationship) {    
      if (invoiceType == null) {
            throw new IllegalArgumentException("Argument 'invoiceType' must not be null.", new NullPointerException("'invoiceType'"));
      }
      if (invoice == null) {
            throw new IllegalArgumentException("Argument 'invoice' must not be null.", new NullPointerException("'invoice'"));
      }
        // The enum cannot be null-encoded as an int, so 0 plus a separate null flag tells the
        // native side whether a relationship was given.
        boolean retVal = addInvoiceXmlNative(getHandle(), invoiceType.getValue(), invoice, afRelationship == null ? 0 : afRelationship.getValue(), afRelationship == null);
        if (!retVal) {
            int code = getLastErrorCode();
            switch (code) {
            						case 0:
            throw new RuntimeException("An unexpected error occurred");
            case 3:
            // Error code 3 means the native side rejected the invoice type or the XML.
            throw new IllegalArgumentException(getLastErrorMessage());
            default:
                throwLastRuntimeException();
            }
        }
    }

    /**
        Adds an associated file dictionary as name tree attachment and reference in the embedded file array in the catalog dictionary.
        @param embeddedFile An embedded file to create a associated file.
        @param name A non-null String.
    */
    public void addAssociatedFile(Stream embeddedFile, String name) throws IOException {    
      if (embeddedFile == null) {
            throw new IllegalArgumentException("Argument 'embeddedFile' must not be null.", new NullPointerException("'embeddedFile'"));
      }
      if (name == null) {
            throw new IllegalArgumentException("Argument 'name' must not be null.", new NullPointerException("'name'"));
      }
        // Each shorter overload fills the missing trailing arguments with null and ends at the
        // seven-argument version.
        addAssociatedFile(embeddedFile, name, null, null, null, null, null);
    }
    /**
        Adds an associated file dictionary as name tree attachment and reference in the embedded file array in the catalog dictionary.
        @param embeddedFile An embedded file to create a associated file.
        @param name A non-null String.
        @param associate EmbeddedFile index from all embedded files to create a associated file.
    */
    public void addAssociatedFile(Stream embeddedFile, String name, Integer associate) throws IOException {    
      if (embeddedFile == null) {
            throw new IllegalArgumentException("Argument 'embeddedFile' must not be null.", new NullPointerException("'embeddedFile'"));
      }
      if (name == null) {
            throw new IllegalArgumentException("Argument 'name' must not be null.", new NullPointerException("'name'"));
      }
        addAssociatedFile(embeddedFile, name, associate, null, null, null, null);
    }
    /**
        Adds an associated file dictionary as name tree attachment and reference in the embedded file array in the catalog dictionary.
        @param embeddedFile An embedded file to create a associated file.
        @param name A non-null String.
        @param associate EmbeddedFile index from all embedded files to create a associated file.
        @param afRelationship An associated file related to an embedded file can be associated with a standard relationship.
    */
    public void addAssociatedFile(Stream embeddedFile, String name, Integer associate, AFRelationship afRelationship) throws IOException {    
      if (embeddedFile == null) {
            throw new IllegalArgumentException("Argument 'embeddedFile' must not be null.", new NullPointerException("'embeddedFile'"));
      }
      if (name == null) {
            throw new IllegalArgumentException("Argument 'name' must not be null.", new NullPointerException("'name'"));
      }
        addAssociatedFile(embeddedFile, name, associate, afRelationship, null, null, null);
    }
    /**
        Adds an associated file dictionary as name tree attachment and reference in the embedded file array in the catalog dictionary.
        @param embeddedFile An embedded file to create a associated file.
        @param name A non-null String.
        @param associate EmbeddedFile index from all embedded files to create a associated file.
        @param afRelationship An associated file related to an embedded file can be associated with a standard relationship.
        @param mimeType An associated file related to an embedded file can be associated with a standard mimetype.
    */
    public void addAssociatedFile(Stream embeddedFile, String name, Integer associate, AFRelationship afRelationship, String mimeType) throws IOException {    
      if (embeddedFile == null) {
            throw new IllegalArgumentException("Argument 'embeddedFile' must not be null.", new NullPointerException("'embeddedFile'"));
      }
      if (name == null) {
            throw new IllegalArgumentException("Argument 'name' must not be null.", new NullPointerException("'name'"));
      }
        addAssociatedFile(embeddedFile, name, associate, afRelationship, mimeType, null, null);
    }
    /**
        Adds an associated file dictionary as name tree attachment and reference in the embedded file array in the catalog dictionary.
        @param embeddedFile An embedded file to create a associated file.
        @param name A non-null String.
        @param associate EmbeddedFile index from all embedded files to create a associated file.
        @param afRelationship An associated file related to an embedded file can be associated with a standard relationship.
        @param mimeType An associated file related to an embedded file can be associated with a standard mimetype.
        @param description An associated file related to an embedded file can be associated with a description.
    */
    public void addAssociatedFile(Stream embeddedFile, String name, Integer associate, AFRelationship afRelationship, String mimeType, String description) throws IOException {    
      if (embeddedFile == null) {
            throw new IllegalArgumentException("Argument 'embeddedFile' must not be null.", new NullPointerException("'embeddedFile'"));
      }
      if (name == null) {
            throw new IllegalArgumentException("Argument 'name' must not be null.", new NullPointerException("'name'"));
      }
        addAssociatedFile(embeddedFile, name, associate, afRelationship, mimeType, description, null);
    }
    /**
        Adds an associated file dictionary as name tree attachment and reference in the embedded file array in the catalog dictionary.
        @param embeddedFile An embedded file to create a associated file.
        @param name A non-null String.
        @param associate EmbeddedFile index from all embedded files to create a associated file.
        @param afRelationship An associated file related to an embedded file can be associated with a standard relationship.
        @param mimeType An associated file related to an embedded file can be associated with a standard mimetype.
        @param description An associated file related to an embedded file can be associated with a description.
        @param modificationDate An associated file related to an embedded file can be associated with a modification date.
    */
    public void addAssociatedFile(Stream embeddedFile, String name, Integer associate, AFRelationship afRelationship, String mimeType, String description, OffsetDateTime modificationDate) throws IOException {    
      if (embeddedFile == null) {
            throw new IllegalArgumentException("Argument 'embeddedFile' must not be null.", new NullPointerException("'embeddedFile'"));
      }
      if (name == null) {
            throw new IllegalArgumentException("Argument 'name' must not be null.", new NullPointerException("'name'"));
      }
        // The date is split into fields plus the offset in seconds, with a separate null flag. For
        // 2020-03-01T10:15:30+02:00 this gives 2020, 3, 1, 10, 15, 30, 7200. Fractions of a second
        // are dropped.
        boolean retVal = addAssociatedFileNative(getHandle(), embeddedFile, name, associate, afRelationship == null ? 0 : afRelationship.getValue(), afRelationship == null, mimeType, description, modificationDate == null, modificationDate != null ? modificationDate.getYear() : 0, modificationDate != null ?  modificationDate.getMonthValue() : 0, modificationDate != null ? modificationDate.getDayOfMonth() : 0, modificationDate != null ? modificationDate.getHour() : 0, modificationDate != null ? modificationDate.getMinute() : 0, modificationDate != null ? modificationDate.getSecond() : 0, modificationDate != null ? modificationDate.getOffset().getTotalSeconds() : 0);
        if (!retVal) {
            int code = getLastErrorCode();
            switch (code) {
            						case 0:
            throw new RuntimeException("An unexpected error occurred");
            case 3:
            throw new IllegalArgumentException(getLastErrorMessage());
            case 4:
            // Error code 4 means reading the embedded file stream failed, which is why this
            // overload declares IOException.
            throw new IOException(getLastErrorMessage());
            default:
                throwLastRuntimeException();
            }
        }
    }
    /** 
    Starts the Conversion with the given `document` to an output stream. 
    */
    public Document convert(AnalysisResult analysis, Document document, Stream outStream) throws IOException, NotFoundException, GenericException, LicenseException, CorruptException, ConformanceException, UnsupportedFeatureException, ProcessingException {
        if (analysis == null) {
            throw new IllegalArgumentException("Argument 'analysis' must not be null.", new NullPointerException("'analysis'"));
        }
        if (document == null) {
            throw new IllegalArgumentException("Argument 'document' must not be null.", new NullPointerException("'document'"));
        }
        if (outStream == null) {
            throw new IllegalArgumentException("Argument 'outStream' must not be null.", new NullPointerException("'outStream'"));
        }
        // Null options and null output options are passed through, so the native side uses its
        // defaults.
        return convert(analysis, document, outStream, null, null);
    }
    /** 
    Starts the Conversion with the given `document` to an output stream. 
    */
    public Document convert(AnalysisResult analysis, Document document, Stream outStream, ConversionOptions options) throws IOException, NotFoundException, GenericException, LicenseException, CorruptException, ConformanceException, UnsupportedFeatureException, ProcessingException {
        if (analysis == null) {
            throw new IllegalArgumentException("Argument 'analysis' must not be null.", new NullPointerException("'analysis'"));
        }
        if (document == null) {
            throw new IllegalArgumentException("Argument 'document' must not be null.", new NullPointerException("'document'"));
        }
        if (outStream == null) {
            throw new IllegalArgumentException("Argument 'outStream' must not be null.", new NullPointerException("'outStream'"));
        }
        return convert(analysis, document, outStream, options, null);
    }
    /** 
    Starts the Conversion with the given `document` to an output stream. 
    */
    public Document convert(AnalysisResult analysis, Document document, Stream outStream, ConversionOptions options, OutputOptions outOptions) throws IOException, NotFoundException, GenericException, LicenseException, CorruptException, ConformanceException, UnsupportedFeatureException, ProcessingException {
        if (analysis == null) {
            throw new IllegalArgumentException("Argument 'analysis' must not be null.", new NullPointerException("'analysis'"));
        }
        if (document == null) {
            throw new IllegalArgumentException("Argument 'document' must not be null.", new NullPointerException("'document'"));
        }
        if (outStream == null) {
            throw new IllegalArgumentException("Argument 'outStream' must not be null.", new NullPointerException("'outStream'"));
        }
        // The options may be null here; both the handle and the object are still passed, so
        // getHandle must accept null.
        long retHandle = convertNative(getHandle(), getHandle(analysis), analysis, getHandle(document), document, outStream, getHandle(options), options, getHandle(outOptions), outOptions);
        if (retHandle == 0) {
            int code = getLastErrorCode();
            switch (code) {
            						case 0:
            throw new RuntimeException("An unexpected error occurred");
            case 3:
            throw new IllegalArgumentException(getLastErrorMessage());
            // Error code 2 means the converter or an argument was in the wrong state for
            // conversion.
            case 2:
            throw new IllegalStateException(getLastErrorMessage());
            case 4:
            throw new IOException(getLastErrorMessage());
            // Each native error code maps to exactly one declared checked exception. Unlisted
            // codes fall back to the last native runtime error.
            case 5:
            throw new NotFoundException(getLastErrorMessage());
            case 16:
            throw new CorruptException(getLastErrorMessage());
            case 19:
            throw new UnsupportedFeatureException(getLastErrorMessage());
            case 18:
            throw new ConformanceException(getLastErrorMessage());
            case 12:
            throw new LicenseException(getLastErrorMessage());
            case 10:
            throw new GenericException(getLastErrorMessage());
            case 21:
            throw new ProcessingException(getLastErrorMessage());
            default:
                throwLastRuntimeException();
            }
        }
        // The returned Document wraps a new native handle for the converted output.
        return Document.createDynamicObject(retHandle);
    }


    private static native long newNative();

    private native boolean addInvoiceXmlNative(long handle, int invoiceType, Stream invoice, int afRelationship, boolean afRelationshipNull);

    private native boolean addAssociatedFileNative(long handle, Stream embeddedFile, String name, Integer associate, int afRelationship, boolean afRelationshipNull, String mimeType, String description, boolean modificationDateNull, int year, int month, int day, int hour, int minute, int second, int offsetSeconds);

    private native long convertNative(long handle, long analysisHandle, AnalysisResult analysis, long documentHandle, Document document, Stream outStream, long optionsHandle, ConversionOptions options, long outOptionsHandle, OutputOptions outOptions);


}
