package com.lorlevik.cslm.assetsimulator.service;

import com.lorlevik.cslm.assetsimulator.model.Asset;
import com.lorlevik.cslm.assetsimulator.model.ModelUtils;
import com.lorlevik.cslm.assetsimulator.model.Sensor;
import com.lorlevik.cslm.assetsimulator.model.SensorType;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.springframework.stereotype.Service;

/**
 * Implementation of the <code>AssetService</code>
 * 
 * <p>All collections use <code>LinkedHashMap</code> and <code>LinkedHashSet</code>
 * implementations in order to preserve insertion order and to allow some methods
 * to present the results in a way that is more user friendly
 */
@Service
public class AssetServiceImpl implements AssetService {
    private static final String ASSET_NAME_MUST_BE_SPECIFIED = "assetName must be specified";
    /**
     * Keys are asset names, sensor names, and asset-qualified group names. The sets hold sensor
     * names, not Sensor objects.
     */
    private Map<String, Asset> assets = new LinkedHashMap<String, Asset>();
    private Map<String, Sensor> sensors = new LinkedHashMap<String, Sensor>();
    private Map<String, Set<String>> assetSensorMap = new LinkedHashMap<String, Set<String>>();
    private Map<String, Set<String>> assetSensorGroupMap = new LinkedHashMap<String, Set<String>>();    
    
    @Override
    public void registerAsset(Asset asset, Set<Sensor> assetSensors) throws AssetRegistrationException {
        if (asset == null) {
            throw new IllegalArgumentException("asset must be specified");
        } else if (assetSensors == null) {
            throw new IllegalArgumentException("assetSensors must be specified");
        } else if (assets.containsKey(asset.getName())) {
            throw new AssetRegistrationException(String.format("An asset with name '%s' is already registered", asset.getName()));
        }
        
        // The asset is stored before its sensors and groups are checked. If group validation
        // throws, everything stored for the asset is removed again, so a corrected retry works.
        assets.put(asset.getName(), asset);
        
        // Save all the sensors that belong to the asset and save a map of the names of the sensors that belong to the asset
        Map<String, Sensor> sensorMap = ModelUtils.convertNamedToMap(assetSensors);
        // The sensor map spans all assets, so a sensor with an already-stored name replaces the
        // earlier entry.
        sensors.putAll(sensorMap);
        assetSensorMap.put(asset.getName(), sensorMap.keySet());
        
        // Register all of the sensor groups assigned to the asset
        try {
            registerAssetSensorGroups(asset);
        } catch (AssetRegistrationException e) {
            assets.remove(asset.getName());
            sensors.keySet().removeAll(sensorMap.keySet());
            assetSensorMap.remove(asset.getName());
            for (String sensorGroupName : asset.getAssetType().getSensorGroups().keySet()) {
                assetSensorGroupMap.remove(ModelUtils.computeAssetSensorGroupName(asset, sensorGroupName));
            }
            throw e;
        }
    }
    
    /**
     * Register all of the sensor groups assigned to an asset
     * 
     * @param asset The asset whose sensor groups are to be registered
     * @throws AssetRegistrationException If one or more sensors specified in one of the groups does not exist
     */
    private void registerAssetSensorGroups(Asset asset) throws AssetRegistrationException {
        Map<String, Set<SensorType>> assetSensorGroups = asset.getAssetType().getSensorGroups();
        
        // Process each sensor group
        for (Map.Entry<String, Set<SensorType>> assetSensorGroupEntry : assetSensorGroups.entrySet()) {
            String sensorGroupName = assetSensorGroupEntry.getKey();
            Set<SensorType> sensorTypes = assetSensorGroupEntry.getValue();
            
            // Get the full name of the sensor group that will be used as a key
            String assetSensorGroupName = ModelUtils.computeAssetSensorGroupName(asset, sensorGroupName);
            Set<String> assetSensorGroupSensors = new LinkedHashSet<String>(sensorTypes.size());
            
            // Compute the name of each sensor in the group for storing in the group map
            for (SensorType sensorType : sensorTypes) {
                String sensorName = ModelUtils.computeSensorName(asset, sensorType);
                
                // Group members are stored as names derived from the asset and sensor type. Those
                // names must match the keys under which the asset's sensors were stored above, or
                // registration stops here.
                if (!sensors.containsKey(sensorName)) {
                    throw new AssetRegistrationException(String.format("Sensor '%s' specified in group '%s' does not exist", sensorName, assetSensorGroupName));
                }
                
                assetSensorGroupSensors.add(sensorName);
            }
            
            // A repeated group name replaces the earlier member set.
            assetSensorGroupMap.put(assetSensorGroupName, assetSensorGroupSensors);
        }
    }
    
    @Override
    public Asset getAsset(String assetName) {
        if (assetName == null) {
            throw new IllegalArgumentException(ASSET_NAME_MUST_BE_SPECIFIED); 
        }
        
        return assets.get(assetName);
    }
    
    @Override
    public Set<Asset> getAssets() {
        // Returns a copy in registration order, so callers cannot change the registry through it.
        return new LinkedHashSet<Asset>(assets.values());
    }
    
    @Override
    public Set<Sensor> getAssetSensors(String assetName) {
        if (assetName == null) {
            throw new IllegalArgumentException(ASSET_NAME_MUST_BE_SPECIFIED);
        }
        
        // An unknown asset yields null here, and getSensors passes it through as a null result
        // rather than an empty set.
        Set<String> assetSensorNames = assetSensorMap.get(assetName);
        return getSensors(assetSensorNames);
    }
    
    @Override
    public Sensor getAssetSensor(String assetName, String sensorType) {
        if (assetName == null) {
            throw new IllegalArgumentException(ASSET_NAME_MUST_BE_SPECIFIED);
        } else if (sensorType == null) {
            throw new IllegalArgumentException("sensorType must be specified");
        }
        
        // This must derive the same name as the Asset-based overload used during registration, or
        // lookups miss.
        String sensorName = ModelUtils.computeSensorName(assetName, sensorType);
        return sensors.get(sensorName);
    }
    
    @Override
    public Set<Sensor> getAssetSensorGroup(String assetName, String sensorGroup) {
        if (assetName == null) {
            throw new IllegalArgumentException(ASSET_NAME_MUST_BE_SPECIFIED);
        } else if (sensorGroup == null) {
            throw new IllegalArgumentException("sensorGroup must be specified");
        }
        
        // This must match the key built from the Asset during registration.
        String assetSensorGroupName = ModelUtils.computeAssetSensorGroupName(assetName, sensorGroup);
        Set<String> sensorNames = assetSensorGroupMap.get(assetSensorGroupName);
        return getSensors(sensorNames);
    }
    
    /**
     * Helper method that converts a set of sensor names to a set of <code>Sensor</code> objects
     * 
     * @param sensorNames The names of the sensors to retrieve
     * @return <code>Sensor</code> objects for each sensor name provided, or <code>null</code>
     * if the set of sensor names was <code>null</code>
     */
    private Set<Sensor> getSensors(Set<String> sensorNames) {
        Set<Sensor> sensorSet = null;
        
        if (sensorNames != null) {
            sensorSet = new LinkedHashSet<Sensor>(sensorNames.size());
            
            for (String sensorName : sensorNames) {
                sensorSet.add(sensors.get(sensorName));
            }
        }
        
        return sensorSet;
    }
}
