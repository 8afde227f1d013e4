package com.obbetra.documentassembly;

public enum RemovalStrategy {
	
	FLATTEN(1),

	REMOVE(2);
	
	private int value;
	
	private RemovalStrategy(int value) {
		this.value = value;
	}
	
	/**
	 * Only 1 and 2 are valid native codes; anything else throws rather than picking a default.
	 */
	public static RemovalStrategy fromValue(int value) {
		switch(value) {
			case 1:
				return FLATTEN;
			case 2:
				return REMOVE;
			default:
				throw new IllegalArgumentException("Unknown value for RemovalStrategy: " + value);
		}
	}

	public int getValue() {
		return value;
	}
	
}
