package com.obbetra.image;

import com.obbetra.CorruptException;
import com.obbetra.LicenseException;
import com.obbetra.PdfToolsException;
import com.obbetra.UnknownFormatException;
import com.obbetra.internal.NativeObject;
import com.obbetra.sys.Stream;

import java.io.IOException;

/**
 * Superclass for {@link SinglePageDocument} and {@link MultiPageDocument}.
 */
public abstract class Document
  extends NativeObject
  implements AutoCloseable
{
  protected Document(long handle)
  {
    super(handle);
  }

  /**
   * Wraps a native handle in the subclass matching its native type code: 1 gives a
   * SinglePageDocument, 2 a MultiPageDocument, and any other code yields null.
   */
  public static Document createDynamicObject(long handle)
  {
    int type = getType(handle);
    switch (type)
    {
    case 1:
      return SinglePageDocument.createDynamicObject(handle);
    case 2:
      return MultiPageDocument.createDynamicObject(handle);
    default:
      return null;
    }
  }

  private static native int getType(long handle);

  /**
   * Opens a document.
   * @param  stream input stream of the document
   * @return        open document instance
   * @throws LicenseException
   *         no valid license found or license doesn't allow method
   * @throws UnknownFormatException
   *         format of document stream is unknown
   * @throws CorruptException
   *         document stream is corrupt
   * @throws IllegalArgumentException
   *         argument {@code stream} is {@code null}
   */
  public static Document open(
    Stream        stream
    )
    throws LicenseException, UnknownFormatException, CorruptException
  {
    if (stream == null)
    {
      throw new IllegalArgumentException("Argument 'stream' must not be null.", new NullPointerException("'stream'"));
    }
    long retHandle = openNative(stream);
    if (retHandle != 0)
    {
      return Document.createDynamicObject(retHandle);
    }
    // A zero handle means failure; the native error code selects the checked exception, and code 0
    // means no error was recorded.
    switch (getLastErrorCode())
    {
    case 0: throw new RuntimeException("An unexpected error occurred");
    case 12: throw new LicenseException(getLastErrorMessage());
    case 15: throw new UnknownFormatException(getLastErrorMessage());
    case 16: throw new CorruptException(getLastErrorMessage());
    default:
      throwLastRuntimeException();
      // Unreachable when throwLastRuntimeException throws; the return only satisfies the compiler.
      return null;
    }
  }

  private static native long openNative(
    Stream        stream
    );

  /**
   * Closes this document, must be called to release native resources.
   */
  @Override
  public void close()
    throws PdfToolsException, IOException
  {
    // The handle is reset in finally so the object counts as closed even when the native close
    // fails and throwLastError throws.
    try
    {
      if (!close(getHandle()) )
      {
        throwLastError();
      }
    }
    finally
    {
      setHandle(0);
    }
  }

  private native boolean close(
    long handle
    );

}
