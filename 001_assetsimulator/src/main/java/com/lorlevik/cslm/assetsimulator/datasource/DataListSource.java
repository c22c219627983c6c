package com.lorlevik.cslm.assetsimulator.datasource;

import java.util.List;

/**
 * An object that generates lists of data for use by an {@link com.lorlevik.cslm.assetsimulator.datasource.impl.AsyncBufferingList}.
 * 
 * @param <T> The type of data.
 */
public interface DataListSource<T> {

	/**
	 * Generates a list of data.
	 * 
	 * @param size The desired size of the list to generate.
	 * @return The list.
	 * @throws DataFetchException if there is a problem generating the list of data.
	 */
	public List<T> getData(int size) throws DataFetchException;
}
