package com.obbetra.image;

/**
 * Document that consists of multiple pages.
 */
public class MultiPageDocument
  extends Document
  {
  /**
   * Always wraps a native handle; instances come from Document.createDynamicObject or open.
   */
  protected MultiPageDocument(long handle)
  {
    super(handle);
  }

  public static MultiPageDocument createDynamicObject(long handle)
  {
    return new MultiPageDocument(handle);
  }

  /**
   * Returns a list that contains, in original order, all {@link Page} objects of this document.
   * @return A {@link PageList} that contains all {@link Page} objects of this
   * document.
   */
  public PageList getPages()
  {
    long retHandle = getPagesNative(getHandle());
    if (retHandle != 0)
    {
      return PageList.createDynamicObject(retHandle);
    }
    switch (getLastErrorCode())
    {
    case 0: throw new RuntimeException("An unexpected error occurred");
    default:
      throwLastRuntimeException();
      return null;
    }
  }

  private native long getPagesNative(
    long handle
    );

}
