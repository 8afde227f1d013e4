package com.obbetra.image;

/**
 * Document that consists of a single page.
 */
public class SinglePageDocument
  extends Document
{
  protected SinglePageDocument(long handle)
  {
    super(handle);
  }

  public static SinglePageDocument createDynamicObject(long handle)
  {
    return new SinglePageDocument(handle);
  }

  /**
   * Returns a page object associated with this document.
   * @return The page.
   */
  public Page getPage()
  {
    long retHandle = getPageNative(getHandle());
    if (retHandle != 0)
    {
      return Page.createDynamicObject(retHandle);
    }
    switch (getLastErrorCode())
    {
    case 0: throw new RuntimeException("An unexpected error occurred");
    default:
      throwLastRuntimeException();
      return null;
    }
  }

  private native long getPageNative(
    long handle
    );

}
