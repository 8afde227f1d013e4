package com.obbetra.image;

import com.obbetra.internal.NativeObject;

/**
 * One page (frame) of an image document.
 */
public class Page
  extends NativeObject
{
  protected Page(long handle)
  {
    super(handle);
  }

  /**
   * Wraps a handle already returned by native code and creates no native page.
   */
  public static Page createDynamicObject(long handle)
  {
    return new Page(handle);
  }
}
