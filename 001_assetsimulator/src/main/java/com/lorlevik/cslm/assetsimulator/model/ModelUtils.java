/*
 * Builds dotted names by joining an asset name with a sensor type or sensor group name, and
 * indexes Named objects by their names.
 */
package com.lorlevik.cslm.assetsimulator.model;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class ModelUtils {
	public static String computeSensorName(Asset asset, SensorType sensorType) {
		return computeSensorName(asset.getName(), sensorType.getName());
	}
	
	public static String computeSensorName(String assetName, String sensorTypeName) {
		// For asset "Pump1" and sensor type "Temp" this returns "Pump1.Temp".
		return String.format("%s.%s", assetName, sensorTypeName);
	}
	
	public static String computeAssetSensorGroupName(Asset asset, String sensorGroupName) {
		return computeAssetSensorGroupName(asset.getName(), sensorGroupName);
	}
	
	public static String computeAssetSensorGroupName(String assetName, String sensorGroupName) {
		return String.format("%s.%s", assetName, sensorGroupName);
	}
	
	public static <T extends Named> Map<String, T> convertNamedToMap(Set<T> namedObjects) {
		Map<String, T> namedMap = new LinkedHashMap<>();
		for (T named : namedObjects) {
			// A later object with an equal name overwrites the value but keeps the first one's
			// position in the map.
			namedMap.put(named.getName(), named);
		}
		
		return namedMap;
	}
}
