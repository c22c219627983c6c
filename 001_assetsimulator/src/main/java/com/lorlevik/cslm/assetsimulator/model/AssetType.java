package com.lorlevik.cslm.assetsimulator.model;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * The sensor types that every asset of this type has, and the named groups of them.
 */
public class AssetType implements Named {
	private String name;
	private Set<SensorType> sensorTypes;
	/**
	 * Empty, never null, when the configuration names no groups.
	 */
	private Map<String, Set<SensorType>> sensorGroups = new LinkedHashMap<>();
	
	public AssetType() { }
	
	@Override
	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public Set<SensorType> getSensorTypes() {
		return sensorTypes;
	}
	
	public void setSensorTypes(Set<SensorType> sensorTypes) {
		this.sensorTypes = sensorTypes;
	}
	
	public Map<String, Set<SensorType>> getSensorGroups() {
		return sensorGroups;
	}
	
	public void setSensorGroups(Map<String, Set<SensorType>> sensorGroups) {
		this.sensorGroups = sensorGroups;
	}
}
