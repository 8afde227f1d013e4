package com.obbetra.pdf;

/**
 * XFA type of a form.
 */
public enum XfaType {
  /**
   * No XFA.
   */
  NO_XFA(0),

  /**
   * XFA form, not rendered yet.
   */
  XFA_NEEDS_RENDERING(1),

  /**
   * XFA form, already rendered.
   */
  XFA_RENDERED(2)
  ;

  /**
   * The codes 0 to 2 are the values exchanged with native code; fromValue and getValue must keep
   * this mapping in step.
   */
  private int value;

  private XfaType(int value) {
    this.value = value;
  }

  /**
   * Converts the int value to its corresponding enumeration member.
   * @param value the value to convert to an enumeration member
   * @return the enumeration member whose value is represented by the specified value
   * @exception IllegalArgumentException if the specified value has no corresponding
   *     enumeration member
   */
  public static XfaType fromValue(int value) {
    switch (value) {
      case 0:
        return NO_XFA;
      case 1:
        return XFA_NEEDS_RENDERING;
      case 2:
        return XFA_RENDERED;
      default:
        throw new IllegalArgumentException("Unknown value for XfaType: " + value);
    }
  }

  /**
   * Returns the int value corresponding to this enumeration constant.
   * @return the int value of this enumeration constant
   */
  public int getValue() {
    return value;
  }
}
