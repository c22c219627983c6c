/*
 * Lists sensor statuses, each flagged with whether it yields readings and carrying a display
 * label; only NORMAL and ANOMALOUS produce data.
 */
package com.lorlevik.cslm.assetsimulator.model;

public enum SensorStatus {
	NORMAL(true, "Normal"),
	ANOMALOUS(true, "Anomalous"),
	FAILED(false, "Failed"),
	DISCONNECTED(false, "Disconnected"),
	MAINTENANCE(false, "Maintenance");
	
	
	private boolean producingData;
	private String displayString;
	
	private SensorStatus(boolean producingData, String displayString) {
		this.producingData = producingData;
		this.displayString = displayString;
	}
	
	public boolean isProducingData() {
		return producingData;
	}
	
	public String getDisplayString() {
		return displayString;
	}
}
