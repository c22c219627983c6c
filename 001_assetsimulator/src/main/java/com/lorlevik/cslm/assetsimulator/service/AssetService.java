package com.lorlevik.cslm.assetsimulator.service;

import com.lorlevik.cslm.assetsimulator.model.Asset;
import com.lorlevik.cslm.assetsimulator.model.Sensor;

import java.util.Set;

/**
 * Services for managing assets and their sensors
 */
public interface AssetService {

    /**
     * Register an asset, along with all the sensors and sensor groups defined for the asset 
     * 
     * @param asset The asset to be registered
     * @param assetSensors The sensors belonging to the asset
     * @throws AssetRegistrationException If the asset cannot be registered
     */
    void registerAsset(Asset asset, Set<Sensor> assetSensors) throws AssetRegistrationException;
    
    /**
     * Retrieve an asset with the specified name
     * 
     * @param assetName The name of the asset to retrieve
     * @return The asset, or null if one with the specified name does not exist
     */
    Asset getAsset(String assetName);
    
    /**
     * Get all assets that have been registered
     * 
     * @return All existing assets
     */
    Set<Asset> getAssets();
    
    /**
     * Get all sensors belonging to the specified asset
     * 
     * @param assetName The name of the asset whose sensors are to be retrieved
     * @return All sensors that belong to the specified asset
     */
    Set<Sensor> getAssetSensors(String assetName);
    
    /**
     * Get the sensor of the specified type for the specified asset
     * 
     * @param assetName The name of the asset whose sensor is to be retrieved
     * @param sensorType The type of the sensor to be retrieved
     * @return The sensor of the specified type for the specified asset, or
     * <code>null</code> if such a sensor does not exist
     */
    Sensor getAssetSensor(String assetName, String sensorType);
    
    /**
     * Retrieve a group of sensors for the specified asset
     * 
     * @param assetName The name of the asset whose sensor group is to be retrieved
     * @param sensorGroup The name of the sensor group
     * @return A set of <code>Sensor</code> objects representing all sensors belonging to the specified group
     */
    Set<Sensor> getAssetSensorGroup(String assetName, String sensorGroup);
    
}
