/*
 * Wraps a native object handle as a SignedSignatureField subtype and adds no behaviour of its own.
 */
package com.obbetra.pdf;

public class DocumentTimestamp extends SignedSignatureField {
  protected DocumentTimestamp(long handle) {
    super(handle);
  }

  public static DocumentTimestamp createDynamicObject(long handle) {
    return new DocumentTimestamp(handle);
  }
}
