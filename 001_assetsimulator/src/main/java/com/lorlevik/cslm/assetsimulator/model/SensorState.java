package com.lorlevik.cslm.assetsimulator.model;

/**
 * A sensor's value together with the status it was produced under. The value is null for the
 * statuses that produce no data.
 */
public class SensorState {
	private final Double value;
	private final SensorStatus status;
	
	public SensorState(Double value, SensorStatus status) {
		this.value = value;
		this.status = status;
	}
	
	public Double getValue() {
		return value;
	}
	
	public SensorStatus getStatus() {
		return status;
	}
}
