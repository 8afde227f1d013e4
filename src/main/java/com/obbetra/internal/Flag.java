package com.obbetra.internal;

/**
 * An enum constant that stands for one bit of a native flag set.
 */
public interface Flag {
	/**
	 * getFlags ORs these values and getEnumSet tests them with &.
	 */
	int getFlag();
}
