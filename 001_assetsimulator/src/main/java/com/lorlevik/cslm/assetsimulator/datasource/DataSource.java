package com.lorlevik.cslm.assetsimulator.datasource;

/**
 * An object from which simulator data can be sourced to update the values of sensors.
 *
 */
public interface DataSource {

	/**
	 * Retrieves the next data item from the source.
	 * 
	 * @return The next data item, or null if the next value is not available.
	 */
	public Double getData();
}
