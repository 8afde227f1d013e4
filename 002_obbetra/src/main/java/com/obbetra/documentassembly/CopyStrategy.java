package com.obbetra.documentassembly;

/**
 * The numbers are the values exchanged with native code; fromValue must stay in step with them.
 */
public enum CopyStrategy {
	
	COPY(1),
	FLATTEN(2),
	REMOVE(3);
	private int value;
	
	private CopyStrategy(int value) {
		this.value = value;
	}
	
	public static CopyStrategy fromValue(int value) {
		switch(value) {
			case 1:
				return COPY;
			case 2:
				return FLATTEN;
			case 3:
				return REMOVE;
			default:
				// Values outside 1 to 3 are rejected rather than mapped to a default.
				throw new IllegalArgumentException("Unknown value for CopyStrategy: " + value);
		}
	}
	
	public int getValue() {
		return value;
	}
}
