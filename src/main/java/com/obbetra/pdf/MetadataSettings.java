package com.obbetra.pdf;

import com.obbetra.internal.NativeObject;

/**
 * The document information that the output document gets. A property that is <code>null</code>
 * keeps the value of the input document.
 */
public class MetadataSettings extends NativeObject {

  protected MetadataSettings(long handle) {
    super(handle);
  }

  public static MetadataSettings createDynamicObject(long handle) {
    return new MetadataSettings(handle);
  }

  /**
   * Creates metadata settings with no property set.
   */
  public MetadataSettings() {
    // The native object is made first, so a failure throws before any wrapper holds a handle.
    this(newHelper());
  }

  private static long newHelper() {
    long handle = newNative();
    if (handle == 0) {
      // A zero handle with error code 0 gives no reason, so a generic exception is thrown.
      switch (getLastErrorCode()) {
        case 0:
          throw new RuntimeException("An unexpected error occurred");
        default:
          throwLastRuntimeException();
      }
    }
    return handle;
  }

  private static native long newNative();

  /**
   * The title of the document.
   *
   * @return the value, or <code>null</code> if not set
   */
  public String getTitle() {
    String retVal = getTitleNative(getHandle());
    if (retVal == null) {
      // Here error code 0 with a null result means the title is not set, so null is returned.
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
   * The title of the document.
   *
   * @param value the value, or <code>null</code> to keep the input document's
   */
  public void setTitle(String value) {
    // Setters signal failure by returning false; unlike the getters, error code 0 here still
    // throws, because a failed set never counts as a normal result.
    if (!setTitleNative(getHandle(), value)) {
      switch (getLastErrorCode()) {
        case 0:
          throw new RuntimeException("An unexpected error occurred");
        default:
          throwLastRuntimeException();
      }
    }
  }

  private native String getTitleNative(long handle);
  /**
   * The value goes to the native side unchanged, so null reaches it and, by the class rule, keeps
   * the input document's title.
   */
  private native boolean setTitleNative(long handle, String value);

  /**
   * The name of the person who created the document.
   *
   * @return the value, or <code>null</code> if not set
   */
  public String getAuthor() {
    String retVal = getAuthorNative(getHandle());
    // Same null rule as getTitle: error code 0 means not set.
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
   * @param value the value, or <code>null</code> to keep the input document's
   */
  public void setAuthor(String value) {
    // Same failure rule as setTitle; a null value keeps the input document's author.
    if (!setAuthorNative(getHandle(), value)) {
      switch (getLastErrorCode()) {
        case 0:
          throw new RuntimeException("An unexpected error occurred");
        default:
          throwLastRuntimeException();
      }
    }
  }

  private native String getAuthorNative(long handle);
  private native boolean setAuthorNative(long handle, String value);

  /**
   * The subject of the document.
   *
   * @return the value, or <code>null</code> if not set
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
   * The subject of the document.
   *
   * @param value the value, or <code>null</code> to keep the input document's
   */
  public void setSubject(String value) {
    // A null subject keeps the input document's value, as with the other setters.
    if (!setSubjectNative(getHandle(), value)) {
      switch (getLastErrorCode()) {
        case 0:
          throw new RuntimeException("An unexpected error occurred");
        default:
          throwLastRuntimeException();
      }
    }
  }

  private native String getSubjectNative(long handle);
  private native boolean setSubjectNative(long handle, String value);

  /**
   * Keywords associated with the document.
   *
   * @return the value, or <code>null</code> if not set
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
   * Keywords associated with the document.
   *
   * @param value the value, or <code>null</code> to keep the input document's
   */
  public void setKeywords(String value) {
    // Keywords are a single string here, passed through as given.
    if (!setKeywordsNative(getHandle(), value)) {
      switch (getLastErrorCode()) {
        case 0:
          throw new RuntimeException("An unexpected error occurred");
        default:
          throwLastRuntimeException();
      }
    }
  }

  private native String getKeywordsNative(long handle);
  private native boolean setKeywordsNative(long handle, String value);

  /**
   * The application that created the original document.
   *
   * @return the value, or <code>null</code> if not set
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
   * The application that created the original document.
   *
   * @param value the value, or <code>null</code> to keep the input document's
   */
  public void setCreator(String value) {
    // A null creator keeps the input document's creator.
    if (!setCreatorNative(getHandle(), value)) {
      switch (getLastErrorCode()) {
        case 0:
          throw new RuntimeException("An unexpected error occurred");
        default:
          throwLastRuntimeException();
      }
    }
  }

  private native String getCreatorNative(long handle);
  private native boolean setCreatorNative(long handle, String value);

  /**
   * The application that produced the PDF.
   *
   * @return the value, or <code>null</code> if not set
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
   * The application that produced the PDF.
   *
   * @param value the value, or <code>null</code> to keep the input document's
   */
  public void setProducer(String value) {
    // A null producer keeps the input document's producer.
    if (!setProducerNative(getHandle(), value)) {
      switch (getLastErrorCode()) {
        case 0:
          throw new RuntimeException("An unexpected error occurred");
        default:
          throwLastRuntimeException();
      }
    }
  }

  private native String getProducerNative(long handle);
  private native boolean setProducerNative(long handle, String value);
}
