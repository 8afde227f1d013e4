package com.obbetra.pdf;

import com.obbetra.internal.NativeObject;

/**
 * The document information of a PDF document. Instances are obtained from
 * {@link Document#getMetadata()}.
 */
public class Metadata extends NativeObject {

  /**
   * Protected, so code outside this package and its subclasses cannot wrap a handle directly.
   */
  protected Metadata(long handle) {
    super(handle);
  }

  /**
   * Wraps a handle from the native side with no zero check.
   */
  public static Metadata createDynamicObject(long handle) {
    return new Metadata(handle);
  }

  /**
   * The title of the document.
   *
   * @return the title, or <code>null</code> if not set
   */
  public String getTitle() {
    // A null result is ambiguous: error code 0 means the entry is not set and null is returned,
    // while any other code is raised through throwLastRuntimeException.
    String retVal = getTitleNative(getHandle());
    if (retVal == null) {
      switch (getLastErrorCode()) {
        case 0:
          break;
        default:
          throwLastRuntimeException();
      }
    }
    return retVal;
  }

  /**
   * The name of the person who created the document.
   *
   * @return the author, or <code>null</code> if not set
   */
  public String getAuthor() {
    // Same null handling as getTitle; the other getters below follow it too.
    String retVal = getAuthorNative(getHandle());
    if (retVal == null) {
      switch (getLastErrorCode()) {
        case 0:
          break;
        default:
          throwLastRuntimeException();
      }
    }
    return retVal;
  }

  /**
   * The subject of the document.
   *
   * @return the subject, or <code>null</code> if not set
   */
  public String getSubject() {
    String retVal = getSubjectNative(getHandle());
    if (retVal == null) {
      switch (getLastErrorCode()) {
        case 0:
          break;
        default:
          throwLastRuntimeException();
      }
    }
    return retVal;
  }

  /**
   * Keywords associated with the document.
   *
   * @return the keywords, or <code>null</code> if not set
   */
  public String getKeywords() {
    String retVal = getKeywordsNative(getHandle());
    if (retVal == null) {
      switch (getLastErrorCode()) {
        case 0:
          break;
        default:
          throwLastRuntimeException();
      }
    }
    return retVal;
  }

  /**
   * The application that created the original document.
   *
   * @return the creator, or <code>null</code> if not set
   */
  public String getCreator() {
    String retVal = getCreatorNative(getHandle());
    if (retVal == null) {
      switch (getLastErrorCode()) {
        case 0:
          break;
        default:
          throwLastRuntimeException();
      }
    }
    return retVal;
  }

  /**
   * The application that produced the PDF.
   *
   * @return the producer, or <code>null</code> if not set
   */
  public String getProducer() {
    String retVal = getProducerNative(getHandle());
    if (retVal == null) {
      switch (getLastErrorCode()) {
        case 0:
          break;
        default:
          throwLastRuntimeException();
      }
    }
    return retVal;
  }

  /**
   * Each native call takes the handle explicitly, read from getHandle on every call.
   */
  private native String getTitleNative(long handle);
  private native String getAuthorNative(long handle);
  private native String getSubjectNative(long handle);
  private native String getKeywordsNative(long handle);
  private native String getCreatorNative(long handle);
  private native String getProducerNative(long handle);
}
