package com.obbetra.documentassembly;

import com.obbetra.ConformanceException;
import com.obbetra.GenericException;
import com.obbetra.LicenseException;
import com.obbetra.PdfToolsException;
import com.obbetra.ProcessingException;
import com.obbetra.internal.NativeObject;
import com.obbetra.pdf.Conformance;
import com.obbetra.pdf.Document;
import com.obbetra.pdf.OutputOptions;
import com.obbetra.sys.Stream;

import java.io.IOException;

/**
 * Must be closed to release the native assembler; assemble is called before close to obtain the
 * result.
 */
public class DocumentAssembler extends NativeObject implements AutoCloseable {

	protected DocumentAssembler(long handle) {
		super(handle);
	}

	public static DocumentAssembler createDynamicObject(long handle) {
		return new DocumentAssembler(handle);
	}
	
	/**
	 * @param outStream {@code Stream}
	 * The output stream the assembled document will be written to.
	 */
	public DocumentAssembler(Stream outStream) throws IOException, GenericException, LicenseException {
		// A null outOptions and conformance mean native defaults apply.
		this(outStream, null, null);
	}
	
	/**
	 * @param outStream {@code Stream}
	 * The output stream the assembled document will be written to.
	 * @param outOptions {@code OutputOptions}
	 * Optional. An object defining the behavior of the Document creation and the formatting used when writing
	 * to the output stream. For more information refer to the OutputOptions documentation.
	 */
	public DocumentAssembler(Stream outStream, OutputOptions outOptions) throws IOException, GenericException, LicenseException {
		this(outStream, outOptions, null);
	}
	
	/**
	 * @param outStream {@code Stream}
	 * The output stream the assembled document will be written to.
	 * @param outOptions {@code OutputOptions}
	 * Optional. An object defining the behavior of the Document creation and the formatting used when writing
	 * to the output stream. For more information refer to the OutputOptions documentation.
	 * @param conformance {@code Conformance}
	 * Optional. Defines the conformances that this DocumentAssembler shall create.
	 * See also {@linkplain Conformance}.
	 */
	public DocumentAssembler(Stream outStream, OutputOptions outOptions, Conformance conformance) throws IOException, GenericException, LicenseException {
		this(newHelper(outStream, outOptions, conformance));
	}

	private static long newHelper(Stream outStream, OutputOptions outOptions, Conformance conformance) throws IOException, GenericException, LicenseException {
		if (outStream == null) throw new IllegalArgumentException("Argument 'outStream' must not be null.", new NullPointerException("'outStream'"));

		// A null conformance is sent as value 0 together with an explicit null flag, so the native
		// side can tell "not set" apart from a real value.
		long handle = newNative(outStream, getHandle(outOptions), outOptions, (conformance == null ? 0 : conformance.getValue()), conformance == null);
		
		 // A zero handle means failure. Code 3 becomes IllegalArgumentException, 4 IOException, 10
		 // GenericException and 12 LicenseException.
		 if (handle == 0) {
			switch(getLastErrorCode()) {
				case 0:
				// no error code was reported
				throw new RuntimeException("An unexpected error occurred");
				case 3:
					throw new IllegalArgumentException(getLastErrorMessage());
				case 4:
					throw new IOException(getLastErrorMessage());
				case 10:
					throw new GenericException(getLastErrorMessage());
				case 12:
					throw new LicenseException(getLastErrorMessage());
				default:
				// unexpected exception type
				throwLastRuntimeException();
			}
		} 
		return handle;
	}
	
	/**
	 * Appends a Document to the Document created by this DocumentAssembler.
	 * This method uses the default options for DocumentCopyOptions and PageCopyOptions
	 * and appends all the pages from the appended document.
	 *
	 * @param inDoc {@code Document}
	 * The Document to append.
	 */
	public void append(Document inDoc) throws LicenseException, ConformanceException, ProcessingException {
		// This null check is repeated in the five-argument overload; kept here so the error names
		// this call.
		if (inDoc == null) throw new IllegalArgumentException("Argument 'inDoc' must not be null.", new NullPointerException("'inDoc'"));

		append(inDoc, null, null, null, null);
	}
	
	/**
	 * Appends a Document to the Document created by this DocumentAssembler.
	 * This method uses the default options for DocumentCopyOptions and PageCopyOptions.
	 *
	 * @param inDoc {@code Document}
	 * The Document to append.
	 * @param firstPage {@code Integer}
	 * Optional. The first page to append. Use null if you want to append the pages starting
	 * at the first page. This parameter uses one-based indexing.
	 */
	public void append(Document inDoc, Integer firstPage) throws LicenseException, ConformanceException, ProcessingException {
		if (inDoc == null) throw new IllegalArgumentException("Argument 'inDoc' must not be null.", new NullPointerException("'inDoc'"));

		append(inDoc, firstPage, null, null, null);
	}
	
	/**
	 * Appends a Document to the Document created by this DocumentAssembler.
	 * This method uses the default options for DocumentCopyOptions and PageCopyOptions.
	 *
	 * @param inDoc {@code Document}
	 * The Document to append.
	 * @param firstPage {@code Integer}
	 * Optional. The first page to append. Use null if you want to append the pages starting
	 * at the first page. This parameter uses one-based indexing.
	 * @param lastPage {@code Integer}
	 * Optional. The last page to append. Use null if you want to append the pages up to the 
	 * last page. This parameter uses one-based indexing.
	 */
	public void append(Document inDoc, Integer firstPage, Integer lastPage) throws LicenseException, ConformanceException, ProcessingException {
		if (inDoc == null) throw new IllegalArgumentException("Argument 'inDoc' must not be null.", new NullPointerException("'inDoc'"));

		append(inDoc, firstPage, lastPage, null, null);
	}
	
	/**
	 * Appends a Document to the Document created by this DocumentAssembler.
	 * This method uses the default options for PageCopyOptions.
	 *
	 * @param inDoc {@code Document}
	 * The Document to append.
	 * @param firstPage {@code Integer}
	 * Optional. The first page to append. Use null if you want to append the pages starting
	 * at the first page. This parameter uses one-based indexing.
	 * @param lastPage {@code Integer}
	 * Optional. The last page to append. Use null if you want to append the pages up to the 
	 * last page. This parameter uses one-based indexing.
	 * @param documentCopyOptions {@code DocumentCopyOptions}
	 * Optional. The DocumentCopyOptions to use.
	 */
	public void append(Document inDoc, Integer firstPage, Integer lastPage, DocumentCopyOptions documentCopyOptions) throws LicenseException, ConformanceException, ProcessingException {
		if (inDoc == null) throw new IllegalArgumentException("Argument 'inDoc' must not be null.", new NullPointerException("'inDoc'"));

		append(inDoc, firstPage, lastPage, documentCopyOptions, null);
	}
	
	/**
	 * Appends a Document to the Document created by this DocumentAssembler.
	 *
	 * @param inDoc {@code Document}
	 * The Document to append.
	 * @param firstPage {@code Integer}
	 * Optional. The first page to append. Use null if you want to append the pages starting
	 * at the first page. This parameter uses one-based indexing.
	 * @param lastPage {@code Integer}
	 * Optional. The last page to append. Use null if you want to append the pages up to the 
	 * last page. This parameter uses one-based indexing.
	 * @param documentCopyOptions {@code DocumentCopyOptions}
	 * Optional. The DocumentCopyOptions to use.
	 * @param pageCopyOptions {@code PageCopyOptions}
	 * Optional. The PageCopyOptions to use.
	 */
	public void append(Document inDoc, Integer firstPage, Integer lastPage, DocumentCopyOptions documentCopyOptions, PageCopyOptions pageCopyOptions) throws LicenseException, ConformanceException, ProcessingException {
		if (inDoc == null) throw new IllegalArgumentException("Argument 'inDoc' must not be null.", new NullPointerException("'inDoc'"));

		// firstPage and lastPage go to native code as boxed Integers, where null means "from the
		// first" or "to the last" page; both are one-based, so page 1 is the first page.
		boolean retVal = appendNative(getHandle(), getHandle(inDoc), inDoc, firstPage, lastPage, getHandle(documentCopyOptions), documentCopyOptions, getHandle(pageCopyOptions), pageCopyOptions);
		// Code 2 means the assembler is in the wrong state, for example used again after assemble
		// or close.
		if (!retVal) {
			switch(getLastErrorCode()) {
				case 0:
				// no error code was reported
				throw new RuntimeException("An unexpected error occurred");
				case 2:
					throw new IllegalStateException(getLastErrorMessage());
				case 3:
					throw new IllegalArgumentException(getLastErrorMessage());
				case 12:
					throw new LicenseException(getLastErrorMessage());
				case 18:
					throw new ConformanceException(getLastErrorMessage());
				case 21:
					throw new ProcessingException(getLastErrorMessage());
				default:
				// unexpected exception type
				throwLastRuntimeException();
			}
		} 
	}
	
	/**
	 * Completes the creation of the assembled Document.
	 *
	 * @return {@code Document}
	 * The assembled Document.
	 */
	public Document assemble() {
		// Error code 2 is reported when assembling is not allowed in the current state.
		long retHandle = assembleNative(getHandle());
		 if (retHandle == 0) {
			switch(getLastErrorCode()) {
				case 0:
				// no error code was reported
				throw new RuntimeException("An unexpected error occurred");
				case 2:
					throw new IllegalStateException(getLastErrorMessage());
				default:
				// unexpected exception type
				throwLastRuntimeException();
			}
		} 
		return Document.createDynamicObject(retHandle);
	}

	//////////////////////////////////////////////////////////////////////
	//Native part
	//////////////////////////////////////////////////////////////////////
	private static native long newNative(Stream outStream, long outOptionsHandle, OutputOptions outOptions, int conformanceValue, boolean conformanceIsNull);

	private native boolean appendNative(long handle, long inDocHandle, Document inDoc, Integer firstPage, Integer lastPage, long documentCopyOptionsHandle, DocumentCopyOptions documentCopyOptions, long pageCopyOptionsHandle, PageCopyOptions pageCopyOptions);

	private native long assembleNative(long handle);
	
	@Override
	public void close() throws PdfToolsException, IOException{
		try
		{
		// A false return reports the native error through throwLastError.
		if (!close(getHandle())){
			throwLastError();
		}
		} finally {
			// The handle is cleared even if closing fails, so the object is not closed twice.
			setHandle(0);
		}
	}

	private native boolean close(long handle);
}
