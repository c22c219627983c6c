package com.lorlevik.cslm.assetsimulator.model;

/**
 * A simulated asset of some asset type. Assets of a batch have shared sensors: they take their
 * values from the data sources shared per asset type and sensor type.
 */
public class Asset implements Named {
	private String name;
	private AssetType assetType;
	private boolean sharedSensors;
	
	public Asset(String name, AssetType assetType, boolean sharedSensors) {
		this.name = name;
		this.assetType = assetType;
		this.sharedSensors = sharedSensors;
	}
	
	@Override
	public String getName() {
		return name;
	}
	
	public AssetType getAssetType() {
		return assetType;
	}
	
	public boolean isSharedSensors() {
		return sharedSensors;
	}
	
	/**
	 * Equality and hash use only the name, as for SensorType.
	 */
	@Override
	public int hashCode() {
		return name.hashCode();
	}
	
	@Override
	public boolean equals(Object other) {
		if (this == other) return true;
		if (other instanceof Asset) {
			return name.equals(((Asset)other).getName());
		}
		return false;
	}
}
