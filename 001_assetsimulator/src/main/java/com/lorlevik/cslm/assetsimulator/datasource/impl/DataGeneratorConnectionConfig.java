/*
 * Holds the settings for reaching the data generator service and for sizing each sensor's data
 * buffer; the values are stored as given and read later by the list source and the buffered
 * sequence.
 */
package com.lorlevik.cslm.assetsimulator.datasource.impl;

/**
 * POJO class representing the information required to make a connection config to
 * a Data Generator service instance.
 */
public class DataGeneratorConnectionConfig {
	/**
	 * Passed as the authority part of an http URI, so it holds a host with an optional port rather
	 * than a full URL.
	 */
	private String dataGeneratorLocation;
	/**
	 * Turned into an item count by integer division by the update interval, e.g. 10 s at 300 ms
	 * gives 10*1000/300 = 33; the max value sets the refill target the same way.
	 */
	private int dataBufferMinSeconds;
	private int dataBufferMaxSeconds;
	/**
	 * Sent as the lifetime query value when a sequence copy is requested.
	 */
	private int sequenceLifetimeHours;
	
	public DataGeneratorConnectionConfig(String dataGeneratorLocation, int dataBufferMinSeconds,
										 int dataBufferMaxSeconds, int sequenceLifetimeHours) {
		this.dataGeneratorLocation = dataGeneratorLocation;
		this.dataBufferMinSeconds = dataBufferMinSeconds;
		this.dataBufferMaxSeconds = dataBufferMaxSeconds;
		this.sequenceLifetimeHours = sequenceLifetimeHours;
	}

	public String getDataGeneratorLocation() {
		return dataGeneratorLocation;
	}

	public void setDataGeneratorLocation(String dataGeneratorLocation) {
		this.dataGeneratorLocation = dataGeneratorLocation;
	}

	public int getDataBufferMinSeconds() {
		return dataBufferMinSeconds;
	}

	public void setDataBufferMinSeconds(int dataBufferMinSeconds) {
		this.dataBufferMinSeconds = dataBufferMinSeconds;
	}

	public int getDataBufferMaxSeconds() {
		return dataBufferMaxSeconds;
	}

	public void setDataBufferMaxSeconds(int dataBufferMaxSeconds) {
		this.dataBufferMaxSeconds = dataBufferMaxSeconds;
	}

	public int getSequenceLifetimeHours() {
		return sequenceLifetimeHours;
	}

	public void setSequenceLifetimeHours(int sequenceLifetimeHours) {
		this.sequenceLifetimeHours = sequenceLifetimeHours;
	}
}
