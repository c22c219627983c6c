package com.lorlevik.cslm.assetsimulator.datasource.impl;

/**
 * Represents an exception thrown by {@link AsyncBufferingList} when a buffer filler task
 * fails in some major way, but not with a {@link com.lorlevik.cslm.assetsimulator.datasource.DataFetchException}.
 * This should not be thrown as a verified exception, but instead the condition this exception represents
 * should be corrected.
 */
public class DataBufferingException extends RuntimeException {
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * Unchecked, so it passes through getNext, whose signature declares only DataFetchException.
	 * BufferedDataGeneratorSequence catches it explicitly.
	 */
	public DataBufferingException() {
		super();
	}
	
	public DataBufferingException(String message) {
		super(message);
	}
	
	public DataBufferingException(Throwable cause) {
		super(cause);
	}
}
