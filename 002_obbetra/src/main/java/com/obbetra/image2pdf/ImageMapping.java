package com.obbetra.image2pdf;

import com.obbetra.internal.NativeObject;

public abstract class ImageMapping extends NativeObject {

	protected ImageMapping(long handle) {
		super(handle);
	}	
	
	/**
	 * Picks the subclass from the native type tag: 1 Auto, 2 ShrinkToPage, 3 ShrinkToFit, 4
	 * ShrinkToPortrait. Any other tag returns null.
	 */
	public static ImageMapping createDynamicObject(long handle) {
		int type = getType(handle);
		switch (type) {
		case 1:
			return Auto.createDynamicObject(handle);
		case 2:
			return ShrinkToPage.createDynamicObject(handle);
		case 3:
			return ShrinkToFit.createDynamicObject(handle);
		case 4:	
			return ShrinkToPortrait.createDynamicObject(handle);
		}
		return null;
	}
	
	private static native int getType(long handle);
	
}
