/*
 * Wraps a native object handle as a SignatureField subtype. createDynamicObject simply calls the
 * protected constructor.
 */
package com.obbetra.pdf;

public class UnsignedSignatureField extends SignatureField {

  protected UnsignedSignatureField(long handle) {
    super(handle);
  }

  public static UnsignedSignatureField createDynamicObject(long handle) {
    return new UnsignedSignatureField(handle);
  }
}
