package com.obbetra.documentassembly;

public enum NamedDestinationCopyStrategy {

	 /**
	 * Named destinations are copied as they are.
	 */
	COPY(1),

	/**
	 * Named destinations are copied as if they were explicit destinations.
	 */
	RESOLVE(2);
	
	private int value;
	
	private NamedDestinationCopyStrategy(int value) {
		this.value = value;
	}
	
	/**
	 * Maps the native code back to its constant; any value other than 1 or 2 throws.
	 */
	public static NamedDestinationCopyStrategy fromValue(int value) {
		switch(value) {
			case 1:
				return COPY;
			case 2:
				return RESOLVE;
			default:
				throw new IllegalArgumentException("Unknown value for NamedDestinationCopyStrategy: " + value);
		}
	}
	
	public int getValue() {
		return value;
	}
}
