/*
 * Shares one value stream among sensors: updateSharedValue pulls one item from the master, and
 * getData returns that item, or null before any update.
 */
package com.lorlevik.cslm.assetsimulator.datasource.impl;

import com.lorlevik.cslm.assetsimulator.datasource.DataSource;

public class SynchronousSharedDataSource implements DataSource {

	public DataSource masterSource;
	public Double currentValue;
	
	public SynchronousSharedDataSource(DataSource masterSource) {
		this.masterSource = masterSource;
	}
	
	public void updateSharedValue() {
		this.currentValue = this.masterSource.getData();
	}
	
	@Override
	public Double getData() {
		return this.currentValue;
	}
}
