package com.obbetra.pdf;

import com.obbetra.internal.NativeObject;

import java.util.EnumSet;

/**
 * Defines encryption options for a PDF document.
 * The access to a PDF document can be restricted with permissions and functions can be restricted
 * to a user.
 */
public class Encryption extends NativeObject {

  protected Encryption(long handle) {
    super(handle);
  }

  public static Encryption createDynamicObject(long handle) {
    return new Encryption(handle);
  }

  /**
   * Create a new Encryption object with the given passwords and permissions.
   *
   * @param userPassword allows the user to open the PDF with all permissions
   * @param ownerPassword allows the user to set the user/owner password and permissions
   * @param permissions set the capabilities of a PDF document, e.g. to allow or prevent copying text
   *
   * @throws IllegalArgumentException if <code>permissions</code> is null
   */
  public Encryption(String userPassword, String ownerPassword, EnumSet<Permission> permissions) {
    this(newHelper(userPassword, ownerPassword, permissions));
  }

  /**
   * Runs the null check and native allocation before the constructor body, since the handle must
   * exist before super(handle) is called.
   */
  private static long newHelper(String userPassword, String ownerPassword, EnumSet<Permission> permissions) {
    if (permissions == null) {
      throw new IllegalArgumentException("Argument 'permissions' must not be null.", new NullPointerException("'permissions'"));
    }

    // Permissions are reduced to an int bit mask by getFlags before crossing into native code.
    long handle = newNative(
      userPassword,
      ownerPassword,
      getFlags(permissions));

    // A zero handle means allocation failed; an error code of 0 means native code gave no reason,
    // so a generic exception is thrown instead.
    if (handle == 0) {
      switch (getLastErrorCode()) {
        case 0:
          throw new RuntimeException("An unexpected error occurred");
        default:
          // Expected to throw; if it returned, the zero handle would be passed on to the
          // constructor.
          throwLastRuntimeException();
      }
    }

    return handle;
  }

  private static native long newNative(String userPassword, String ownerPassword, int flags);

  /**
   * Sets the permissions, a combination of {@link com.obbetra.pdf.Permission} flags.
   *
   * @param ownerPassword the owner password of the document. Must not be null.
   * @param permissions flags for restricting the PDF
   *
   * @throws IllegalArgumentException if an argument is null or rejected
   */
  public void setPermissions(String ownerPassword, EnumSet<Permission> permissions) {
    // Both arguments are checked before any native call, so a null never reaches native code.
    if (ownerPassword == null) {
      throw new IllegalArgumentException("Argument 'ownerPassword' must not be null.", new NullPointerException("'ownerPassword'"));
    }
    if (permissions == null) {
      throw new IllegalArgumentException("Argument 'permissions' must not be null.", new NullPointerException("'permissions'"));
    }

    boolean retVal = setPermissionsNative(
      getHandle(),
      ownerPassword,
      getFlags(permissions));

    if (!retVal) {
      switch (getLastErrorCode()) {
        // Error code 3 is reported as IllegalArgumentException, which covers a rejected owner
        // password or permission set as the Javadoc says.
        case 3:
          throw new IllegalArgumentException(getLastErrorMessage());
        case 0:
          throw new RuntimeException("An unexpected error occurred");
        default:
          throwLastRuntimeException();
      }
    }
  }

  private native boolean setPermissionsNative(long handle, String ownerPassword, int flags);

  /**
   * Returns the user password.
   *
   * @return the user password
   */
  public String getUserPassword() {
    // A null result is only an error when the error code is nonzero; with code 0 null means no
    // password is set and is returned to the caller.
    String retVal = getUserPasswordNative(getHandle());
    if (retVal == null) {
      switch (getLastErrorCode()) {
        case 0:
          // No password set
          break;
        default:
          throwLastRuntimeException();
      }
    }

    return retVal;
  }

  private native String getUserPasswordNative(long handle);

  /**
   * Unlike setPermissions, no null check is made here; the value is passed to native code as is.
   */
  public void setUserPassword(String value) {
    boolean retVal = setUserPasswordNative(getHandle(), value);
    if (!retVal) {
      switch (getLastErrorCode()) {
        case 0:
          throw new RuntimeException("An unexpected error occurred");
        default:
          throwLastRuntimeException();
      }
    }
  }

  private native boolean setUserPasswordNative(long handle, String value);

  /**
   * Returns the owner password.
   *
   * @return the owner password
   */
  public String getOwnerPassword() {
    // Same rule as getUserPassword: null with error code 0 means no owner password.
    String retVal = getOwnerPasswordNative(getHandle());
    if (retVal == null) {
      switch (getLastErrorCode()) {
        case 0:
          // No password set
          break;
        default:
          throwLastRuntimeException();
      }
    }

    return retVal;
  }

  /**
   * Returns an enum set of permissions. Compare the values of the enum set with {@link Permission}
   * to check for the permission.
   *
   * @return an enum set of permissions
   *
   * @see EnumSet
   * @see Permission
   */
  public EnumSet<Permission> getPermissions() {
    int retVal = getPermissionsNative(getHandle());
    // A zero mask is ambiguous: with error code 0 it is a valid empty permission set, otherwise a
    // native failure.
    if (retVal == 0) {
      switch (getLastErrorCode()) {
        case 0:
          // No permissions set
          break;
        default:
          throwLastRuntimeException();
      }
    }
    // Converts the bit mask back into an EnumSet; a mask of 0 gives an empty set.
    return getEnumSet(retVal, Permission.class);
  }

  private native String getOwnerPasswordNative(long handle);
  private native int getPermissionsNative(long handle);
}
