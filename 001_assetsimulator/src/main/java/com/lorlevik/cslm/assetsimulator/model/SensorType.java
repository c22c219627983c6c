/*
 * Describes a kind of sensor through its name, update interval and the names of its normal and
 * anomaly sequences. It also runs a Timer that, at that interval, refreshes every shared data
 * source and then every Sensor registered for this type. Sensors add themselves through addSensor,
 * and shared sources arrive through addSharedDataSource. The periodic task and both add methods
 * lock on the SensorType instance, so each sensor's updateValue runs while that lock is held.
 * Equality, hashing and toString use only the name.
 */
package com.lorlevik.cslm.assetsimulator.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.lorlevik.cslm.assetsimulator.datasource.impl.SynchronousSharedDataSource;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SensorType implements Named {
	private static final Logger log = LoggerFactory.getLogger(SensorType.class);
	
	private String name;
	private int updateIntervalMs;
	private String normalSequenceName;
	private String anomalySequenceName;
	
	private Set<SynchronousSharedDataSource> sharedDataSources = new HashSet<>();
	private List<Sensor> implementingSensors = new ArrayList<>();
	
	private TimerTask task;
	private Timer timer;
	
	public SensorType(String name, int updateIntervalMs, String normalSequenceName, String anomalySequenceName) {
		this.name = name;
		this.updateIntervalMs = updateIntervalMs;
		this.normalSequenceName = normalSequenceName;
		this.anomalySequenceName = anomalySequenceName;
	}
	
	public SensorType() { }
	
	@Override
	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public int getUpdateIntervalMs() {
		return updateIntervalMs;
	}
	
	public void setUpdateIntervalMs(int updateIntervalMs) {
		this.updateIntervalMs = updateIntervalMs;
	}
	
	public String getNormalSequenceName() {
		return normalSequenceName;
	}
	
	public void setNormalSequenceName(String normalSequenceName) {
		this.normalSequenceName = normalSequenceName;
	}
	
	public String getAnomalySequenceName() {
		return anomalySequenceName;
	}
	
	public void setAnomalySequenceName(String anomalySequenceName) {
		this.anomalySequenceName = anomalySequenceName;
	}

	public synchronized void addSharedDataSource(SynchronousSharedDataSource sharedDataSource) {
		sharedDataSources.add(sharedDataSource);
	}
	
	synchronized void addSensor(Sensor sensor) {
		implementingSensors.add(sensor);
	}
	
	/**
	 * Cancels any earlier task and its Timer before scheduling a new one on a new Timer.
	 */
	public void start() {
		if (task != null) {
			task.cancel();
			timer.cancel();
		}
		
		task = new TimerTask() {
			@Override
			public void run() {
				log.debug(SensorType.this + " began update");
				// Holding the same lock as the add methods keeps the set and list from changing
				// mid-iteration, and shared sources are refreshed before any sensor reads in this
				// tick.
				synchronized(SensorType.this) {
					log.trace(SensorType.this + " acquired sensor type lock");
					for (SynchronousSharedDataSource sharedDataSource : sharedDataSources) {
						sharedDataSource.updateSharedValue();
					}
					for (Sensor sensor : implementingSensors) {
						sensor.updateValue();
					}
				}
				log.debug(SensorType.this + " completed update");
			}
		};
		
		timer = new Timer();
		// Runs the first update at once, then every updateIntervalMs milliseconds; a zero or
		// negative interval makes scheduleAtFixedRate throw IllegalArgumentException.
		timer.scheduleAtFixedRate(task, 0L, getUpdateIntervalMs());
	}
	
	public void stop() {
		task.cancel();
		timer.cancel();
		// Clearing task makes isStarted report false and lets a later start skip cancelling; stop
		// cancels task and timer directly, so start must have run first.
		task = null;
	}
	
	@JsonIgnore
	public boolean isStarted() {
		return task != null;
	}
	
	@Override
	public String toString() {
		return name;
	}
	
	@Override
	public int hashCode() {
		return name.hashCode();
	}
	
	@Override
	public boolean equals(Object other) {
		if (this == other) return true;
		if (other instanceof SensorType) {
			return name.equals(((SensorType)other).getName());
		}
		return false;
	}
}
