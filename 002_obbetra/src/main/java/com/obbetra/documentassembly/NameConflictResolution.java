package com.obbetra.documentassembly;

public enum NameConflictResolution {
	/**
	 * Merges elements from the appended document if their names are in conflict with existing elements.
	 * E.g. metadata entries having the same name are not duplicated.
	 */
	MERGE(1),
	/**
	 * Values 1 and 2 are the native codes; fromValue must accept exactly these.
	 */
	RENAME(2);
	private int value;
	
	private NameConflictResolution(int value) {
		this.value = value;
	}
	
	public static NameConflictResolution fromValue(int value) {
		switch(value) {
			case 1:
				return MERGE;
			case 2:
				return RENAME;
			default:
				throw new IllegalArgumentException("Unknown value for NameConflictResolution: " + value);
		}
	}
	
	public int getValue() {
		return value;
	}
}
