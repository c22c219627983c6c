/*
 * Holds one sensor's status and latest value, taking each new value from the normal or anomalous
 * data source according to the status. Each updateValue records a SensorState snapshot and passes
 * the previous and new snapshots to updateValueCallback, which subclasses override to publish
 * them. Constructing a sensor registers it with its SensorType, whose timer task calls
 * updateValue.
 */
package com.lorlevik.cslm.assetsimulator.model;

import com.lorlevik.cslm.assetsimulator.datasource.DataSource;

public class Sensor implements Named {
	private Asset owner;
	private SensorType sensorType;
	private DataSource normalData;
	private DataSource anomalousData;
	
	private SensorStatus status;
	
	private Double value;
	
	private SensorState lastUpdatedState;
	
	public Sensor(Asset owner, SensorType sensorType, DataSource normalData, DataSource anomalousData) {
		this.owner = owner;
		this.sensorType = sensorType;
		this.normalData = normalData;
		this.anomalousData = anomalousData;
		
		this.status = SensorStatus.NORMAL;
		
		// value is still null here, so the first previous state seen by the callback has no value
		// and status NORMAL.
		lastUpdatedState = new SensorState(value, status);
		this.sensorType.addSensor(this);
	}
	
	public Asset getOwner() {
		return owner;
	}
	
	public SensorType getSensorType() {
		return sensorType;
	}
	
	@Override
	public String getName() {
		return ModelUtils.computeSensorName(getOwner(), getSensorType());
	}
	
	@edu.umd.cs.findbugs.annotations.SuppressWarnings("IS2_INCONSISTENT_SYNC") /* Lock is applied in caller of updateValueCallback */
	public synchronized SensorState updateValue() {
		switch (status) {
			case NORMAL:
				value = normalData.getData();
				break;
			case ANOMALOUS:
				value = anomalousData.getData();
				break;
			// Statuses that do not produce data give a null value rather than keeping the last
			// reading.
			case DISCONNECTED:
			case MAINTENANCE:
			case FAILED:
			default:
				value = null;
				break;
		}
		
		SensorState previous = lastUpdatedState;
		lastUpdatedState = new SensorState(value, status);
		
		updateValueCallback(previous, lastUpdatedState);
		
		return lastUpdatedState;
	}
	
	public synchronized void setStatus(SensorStatus status) {
		this.status = status;
	}
	
	public SensorState getState() {
		return new SensorState(value, status);
	}
	
	public void updateValueCallback(SensorState previous, SensorState current) { }
}
