package com.obbetra.pdf;

/**
 * The level of changes that are allowed after signing the document.
 */
public enum MdpPermissions {
  /**
   * No changes to the document are allowed after signing.
   */
  NO_CHANGES(1),

  /**
   * Filling in forms and signing signature fields is allowed.
   */
  FORM_FILLING(2),

  /**
   * Additional annotations can be added.
   */
  ANNOTATE(3)
  ;

  /**
   * Numeric codes start at 1, so 0 has no member and fromValue rejects it.
   */
  private int value;

  private MdpPermissions(int value) {
    this.value = value;
  }

  /**
   * Maps a numeric code back to its member; any value other than 1, 2 or 3 throws
   * IllegalArgumentException.
   */
  public static MdpPermissions fromValue(int value) {
    switch (value) {
      case 1:
        return NO_CHANGES;
      case 2:
        return FORM_FILLING;
      case 3:
        return ANNOTATE;
      default:
        throw new IllegalArgumentException("Unknown value for MdpPermissions: " + value);
    }
  }
  public int getValue() {
    return value;
  }
}
