package com.lorlevik.cslm.assetsimulator.datasource;

/**
 * Models an exception thrown when a {@link DataListSource} is unsuccessful in fetching a list of data.
 */
public class DataFetchException extends Exception {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Checked, so every caller of DataListSource.getData must handle or declare a failed fetch.
	 */
	public DataFetchException() {
		super();
	}
	
	public DataFetchException(String message) {
		super(message);
	}
	
	public DataFetchException(Throwable cause) {
		super(cause);
	}
}
