package com.obbetra.pdf;

import java.time.OffsetDateTime;

/**
 * A signature field that holds a signature: a {@link DocumentSignature} or a
 * {@link DocumentTimestamp}.
 */
public abstract class SignedSignatureField extends SignatureField {

  protected SignedSignatureField(long handle) {
    super(handle);
  }

  /**
   * Creates the subclass object that suits the given native handle. This method exists for
   * internal use and must not be called by user code.
   *
   * @param handle the native handle
   * @return the new object, or <code>null</code> if the type of the handle is not known
   */
  public static SignedSignatureField createDynamicObject(long handle) {
    // Only codes 2 and 3 carry a signature. Code 1, an unsigned field in SignatureField, returns
    // null here.
    switch (getType(handle)) {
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
   * The name of the signer, or of the timestamp authority for a document timestamp.
   *
   * @return the name, or <code>null</code> if the signature names none
   */
  public String getName() {
    String retVal = getNameNative(getHandle());
    // Null with error code 0 means the signature names nobody. Any other code is rethrown.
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

  private native String getNameNative(long handle);

  /**
   * The date and time of signing, as the signature states it.
   *
   * @return the signing date, or <code>null</code> if the signature states none
   */
  public OffsetDateTime getDate() {
    OffsetDateTime retVal = getDateNative(getHandle());
    // Null with error code 0 means the signature states no date. Any other code is rethrown.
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

  private native OffsetDateTime getDateNative(long handle);
}
