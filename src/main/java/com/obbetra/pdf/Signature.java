package com.obbetra.pdf;

/**
 * A signed signature field that holds a signature made with a signing certificate, as opposed to a
 * {@link DocumentTimestamp}.
 */
public abstract class Signature extends SignedSignatureField {

  protected Signature(long handle) {
    super(handle);
  }

  /**
   * Creates the subclass object that suits the given native handle. This method exists for
   * internal use and must not be called by user code.
   *
   * @param handle the native handle
   * @return the new object, or <code>null</code> if the type of the handle is not known
   */
  public static Signature createDynamicObject(long handle) {
    // Only code 2 maps to a Signature here. Every other code yields null, including 3, which
    // SignatureField maps to a DocumentTimestamp.
    switch (getType(handle)) {
      case 2:
        return DocumentSignature.createDynamicObject(handle);
      default:
        return null;
    }
  }

  private static native int getType(long handle);
}
