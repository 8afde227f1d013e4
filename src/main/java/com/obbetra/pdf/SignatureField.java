package com.obbetra.pdf;

import com.obbetra.geometry.units.Rectangle;
import com.obbetra.internal.NativeObject;

/**
 * A digital signature field of a document: an {@link UnsignedSignatureField}, a
 * {@link DocumentSignature} or a {@link DocumentTimestamp}.
 */
public abstract class SignatureField extends NativeObject {

  protected SignatureField(long handle) {
    super(handle);
  }

  /**
   * Creates the subclass object that suits the given native handle. This method exists for
   * internal use and must not be called by user code.
   *
   * @param handle the native handle
   * @return the new object, or <code>null</code> if the type of the handle is not known
   */
  public static SignatureField createDynamicObject(long handle) {
    // Code 1 is an unsigned field, 2 a document signature and 3 a document timestamp. An unknown
    // code returns null rather than throwing, so callers must check the result.
    switch (getType(handle)) {
      case 1:
        return UnsignedSignatureField.createDynamicObject(handle);
      case 2:
        return DocumentSignature.createDynamicObject(handle);
      case 3:
        return DocumentTimestamp.createDynamicObject(handle);
      default:
        return null;
    }
  }

  private static native int getType(long handle);

  /**
   * The name of the signature field, which identifies it in the document.
   *
   * @return the field name, or <code>null</code> if the field has none
   */
  public String getFieldName() {
    String retVal = getFieldNameNative(getHandle());
    // A null name is ambiguous. With error code 0 the field simply has no name and null is
    // returned; any other code is a native failure and is rethrown.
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

  private native String getFieldNameNative(long handle);

  /**
   * The number of the page where the field's widget is, starting at 1.
   *
   * @return the page number, or <code>null</code> if the field has no widget on a page
   */
  public Integer getPageNumber() {
    Integer retVal = getPageNumberNative(getHandle());
    // The same rule applies here: null with error code 0 means the field has no widget on a page.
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

  private native Integer getPageNumberNative(long handle);

  /**
   * The place of the field's widget on its page, in points from the page's bottom left corner.
   *
   * @return the bounding box, or <code>null</code> if the field is invisible
   */
  public Rectangle getBoundingBox() {
    Rectangle retVal = getBoundingBoxNative(getHandle());
    // Null with error code 0 means the field is invisible, not that the call failed.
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

  private native Rectangle getBoundingBoxNative(long handle);
}
