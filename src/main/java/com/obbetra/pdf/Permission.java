package com.obbetra.pdf;

import com.obbetra.internal.Flag;

/**
 * The permissions of an encrypted PDF document. Each constant is one bit of the document's
 * permission flags (the PDF standard's P entry).
 */
public enum Permission implements Flag {
  /**
   * Print the document.
   */
  PRINT(4),

  /**
   * Modify the content of the document.
   */
  MODIFY(8),

  /**
   * Copy or extract text and graphics.
   */
  COPY(16),

  /**
   * Add or modify annotations and fill in form fields.
   */
  ANNOTATE(32),

  /**
   * Fill in existing form fields.
   */
  FILL_FORMS(256),

  /**
   * Extract text and graphics for accessibility.
   */
  SUPPORT_DISABILITIES(512),

  /**
   * Insert, rotate or delete pages, create bookmarks and thumbnails.
   */
  ASSEMBLE(1024),

  /**
   * Print the document in high quality.
   */
  DIGITAL_PRINT(2048)
  ;

  /**
   * The bit this constant sets in P. The values skip 1, 2, 64 and 128, so they are not consecutive
   * powers of two and cannot be derived from ordinal().
   */
  private int flag;

  private Permission(int flag) {
    this.flag = flag;
  }

  /**
   * Returns the bit of this permission in the native flag set.
   * @return the bit of this permission
   */
  public int getFlag() {
    return flag;
  }
}
