/*
 * Declares the read side of the simulator configuration: one initialize call that takes the parsed
 * JSON config file, followed by lookups of sensor types, asset types, assets and single-valued
 * data and OPC settings. The startup code calls initialize before any getter.
 */
package com.lorlevik.cslm.assetsimulator.config;

import com.lorlevik.cslm.assetsimulator.model.Asset;
import com.lorlevik.cslm.assetsimulator.model.AssetType;
import com.lorlevik.cslm.assetsimulator.model.SensorType;

import java.util.Set;

import org.json.simple.JSONObject;

public interface ConfigurationService {
	/**
	 * Throws ConfigurationException when the parsed file cannot be turned into a valid
	 * configuration; startup then logs the error and exits.
	 */
	public void initialize(JSONObject jsonFile) throws ConfigurationException;
	
	public Set<SensorType> getSensorTypes();
	public SensorType getSensorType(String name);
	public Set<AssetType> getAssetTypes();
	public AssetType getAssetType(String name);
	public Set<Asset> getAssets();
	
	public Integer getDataBufferMinSeconds();
	public Integer getDataBufferMaxSeconds();
	public String getDataGeneratorLocation();
	public Integer getSequenceLifetimeHours();
	public String getOpcApplicationUri();
	public String getOpcHostname();
	public Integer getOpcBindPort();
	public String getOpcServerName();
	public String getOpcApplicationName();
}
