/*
 * Builds the simulator configuration from a parsed JSON object and serves it through the getters.
 * The public initialize creates a fresh ConfigurationBuilder, then the private initialize fills it
 * section by section: imported files first, then sensor types, asset types with optional sensor
 * groups, single assets and asset batches, and finally scalar settings. Each import is loaded
 * recursively into its own child builder and appended to the parent before the parent's own
 * sections are read. The getters read the builder stored by the last initialize call, so
 * initialize must run before any getter.
 */
package com.lorlevik.cslm.assetsimulator.config;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.lorlevik.cslm.assetsimulator.model.Asset;
import com.lorlevik.cslm.assetsimulator.model.AssetType;
import com.lorlevik.cslm.assetsimulator.model.Named;
import com.lorlevik.cslm.assetsimulator.model.SensorType;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class ConfigurationServiceImpl implements ConfigurationService {

	private static final Logger log = LoggerFactory.getLogger(ConfigurationServiceImpl.class);
	
	/**
	 * JSON keys shared by the top-level file and the nested sensor-type, asset-type, asset and
	 * batch objects.
	 */
	private static final String IMPORTS = "imports";
	private static final String SENSOR_TYPES = "sensorTypes";
	private static final String SENSOR_GROUPS = "sensorGroups";
	private static final String ASSET_TYPES = "assetTypes";
	private static final String ASSET_TYPE = "assetType";
	private static final String ASSET_BATCHES = "assetBatches";
	private static final String ASSETS = "assets";
	private static final String SENSORS = "sensors";
	private static final String NAME = "name";
	private static final String COUNT = "count";

	/**
	 * Null until initialize runs; each initialize call replaces it.
	 */
	private ConfigurationBuilder config;
	
	
	@Override
	public void initialize(JSONObject jsonFile) throws ConfigurationException {
		this.config = new ConfigurationBuilder();
		initialize(config, jsonFile, Collections.emptySet());
		// Completeness is checked only once, after all imports and sections of the root file have
		// been appended.
		config.validateComplete();
	}
	
	/**
	 * The filesImported set holds the files on the current import path, not every file loaded so
	 * far. The steps run in a fixed order: asset types look up sensor types, and assets look up
	 * asset types, through the builder.
	 */
	private void initialize(ConfigurationBuilder config, JSONObject jsonFile, Set<String> filesImported) throws ConfigurationException {
		try {
			addImports(config, jsonFile, filesImported);
			generateSensorTypes(config, jsonFile);
			generateAssetTypes(config, jsonFile);
			generateAssets(config, jsonFile);
			addSettings(config, jsonFile);
		} catch (IOException | NumberFormatException e) {
			// IO and number-parsing failures from any step are rewrapped, with the offending JSON
			// text in the message.
			throw new ConfigurationException("Error reading " + jsonFile + ": " + e.getMessage());
		}
		return;
	}
	
	@Override
	public Set<SensorType> getSensorTypes() {
		// Returns a new set over the builder's map values, so callers that change it leave the
		// builder's map untouched.
		return new LinkedHashSet<>(config.getSensorTypes().values());
	}
	
	@Override
	public SensorType getSensorType(String name) {
		return config.getSensorTypes().get(name);
	}
	
	@Override
	public Set<AssetType> getAssetTypes() {
		return new LinkedHashSet<>(config.getAssetTypes().values());
	}
	
	@Override
	public AssetType getAssetType(String name) {
		return config.getAssetTypes().get(name);
	}
	
	@Override
	public Set<Asset> getAssets() {
		return config.getAssets();
	}
	
	@Override
	public Integer getDataBufferMinSeconds() {
		return config.getDataBufferMinSeconds();
	}
	
	@Override
	public Integer getDataBufferMaxSeconds() {
		return config.getDataBufferMaxSeconds();
	}
	
	@Override
	public String getDataGeneratorLocation() {
		return config.getDataGeneratorLocation();
	}
	
	@Override
	public Integer getSequenceLifetimeHours() {
		return config.getSequenceLifetimeHours();
	}
	
	@Override
	public String getOpcApplicationUri() {
		return config.getOpcApplicationUri();
	}
	
	@Override
	public String getOpcHostname() {
		return config.getOpcHostname();
	}
	
	@Override
	public Integer getOpcBindPort() {
		return config.getOpcBindPort();
	}
	
	@Override
	public String getOpcServerName() {
		return config.getOpcServerName();
	}
	
	@Override
	public String getOpcApplicationName() {
		return config.getOpcApplicationName();
	}
		
	/**
	 * Each import gets its own child builder and its own copy of the path set. For example, if A
	 * imports B and C and both import D, D is not reported as circular. A file that imports itself
	 * is caught one level down.
	 */
	private void addImports(ConfigurationBuilder config, JSONObject jsonFile, Set<String> filesImported) throws IOException, ConfigurationException {
		
		List<String> importFiles = readArray(jsonFile, IMPORTS, String.class);
		
		for (String importFile : importFiles) {

			if (filesImported.contains(importFile)) {
				throw new ConfigurationException("Circular import of " + importFile);
			}

			JSONObject importJson = ConfigurationUtils.readConfigFile(importFile);
			
			ConfigurationBuilder child = new ConfigurationBuilder();
			// The recursive call runs the full pipeline on the imported file, including that
			// file's own imports.
			initialize(child, importJson, ConfigurationUtils.newHashSet(filesImported, importFile));
			
			config.appendChild(child);
		}
	}
	
	/**
	 * Every entry needs name, updateIntervalMs, normalSequenceName and anomalySequenceName.
	 * Jackson then maps the whole object onto SensorType.
	 */
	private void generateSensorTypes(ConfigurationBuilder config, JSONObject jsonFile) throws IOException, ConfigurationException {
		
		List<JSONObject> sensorTypesJson = readArray(jsonFile, SENSOR_TYPES, JSONObject.class);
		ObjectMapper mapper = new ObjectMapper();
		
		for (JSONObject sensorTypeJson : sensorTypesJson) {
			validateKeyExists(sensorTypeJson, NAME);
			validateKeyExists(sensorTypeJson, "updateIntervalMs");
			validateKeyExists(sensorTypeJson, "normalSequenceName");
			validateKeyExists(sensorTypeJson, "anomalySequenceName");
			
			// Round-trips through the JSON string, because json-simple objects are not passed to
			// Jackson directly.
			SensorType sensorType = mapper.readValue(sensorTypeJson.toString(), SensorType.class);
			config.addSensorType(sensorType);
			log.info("Adding Sensor Type: " + sensorType.getName());
		}
	}
	
	/**
	 * Sensor types are resolved by name through the builder, so they must be declared in this file
	 * or in an earlier import.
	 */
	private void generateAssetTypes(ConfigurationBuilder config, JSONObject jsonFile) throws ConfigurationException {
		
		List<JSONObject> assetTypesJson = readArray(jsonFile, ASSET_TYPES, JSONObject.class);
		
		for (JSONObject assetTypeJson : assetTypesJson) {
			
			validateKeyExists(assetTypeJson, NAME);
			validateKeyExists(assetTypeJson, SENSOR_TYPES);
			
			AssetType assetType = new AssetType();
			assetType.setName((String)assetTypeJson.get(NAME));
			
			Set<SensorType> sensorTypes = new LinkedHashSet<>();
			for (String sensorTypeName : readArray(assetTypeJson, SENSOR_TYPES, String.class)) {
				SensorType sensorType = config.getSensorType(sensorTypeName);
				// Rejects listing the same sensor type twice on one asset type.
				validateUnique(sensorTypes, sensorType, "sensor type");
				sensorTypes.add(sensorType);
			}
			assetType.setSensorTypes(sensorTypes);
			
			// Sensor groups are optional; when the key is absent, setSensorGroups is never called.
			if (assetTypeJson.get(SENSOR_GROUPS) != null) {
				List<JSONObject> assetTypeSensorGroupsJson = readArray(assetTypeJson, SENSOR_GROUPS, JSONObject.class);
				generateSensorGroupsWithinAssetType(assetType, assetTypeSensorGroupsJson);
			}
			
			config.addAssetType(assetType);
			log.info("Adding Asset Type: " + assetType.getName());
		}
	}
	
	/**
	 * Groups may only reference sensor types already attached to the asset type. Group names must
	 * be unique within the asset type, and a sensor type may appear at most once per group. Group
	 * order follows the JSON order via the LinkedHashMap.
	 */
	private void generateSensorGroupsWithinAssetType(AssetType assetType, 
			List<JSONObject> sensorGroupsJson) throws ConfigurationException {
		
		Map<String, Set<SensorType>> sensorGroups = new LinkedHashMap<>();
		
		// Name-to-type index restricted to this asset type's sensors; any other name is rejected
		// below.
		Map<String, SensorType> validSensorTypes = assetType.getSensorTypes().stream()
				.collect(Collectors.toMap(SensorType::getName, Function.identity()));
		
		for (JSONObject sensorGroupJson : sensorGroupsJson) {
			
			validateKeyExists(sensorGroupJson, NAME);
			validateKeyExists(sensorGroupJson, SENSORS);
			
			String sensorGroupName = (String)sensorGroupJson.get(NAME);
			validateUnique(sensorGroups.keySet(), sensorGroupName, "sensor group");
			
			Set<SensorType> sensorTypes = new LinkedHashSet<>();
			
			for (String sensorTypeName : readArray(sensorGroupJson, SENSORS, String.class)) {
				
				if (!validSensorTypes.containsKey(sensorTypeName)) {
					throw new ConfigurationException("Sensor type " + sensorTypeName + " does not exist on " + assetType.getName());
				}
				
				SensorType sensorType = validSensorTypes.get(sensorTypeName);
				
				validateUnique(sensorTypes, sensorType, "sensor type in group " + sensorGroupName);
				sensorTypes.add(sensorType);
			}
			
			sensorGroups.put(sensorGroupName, sensorTypes);		
			log.info("Adding Sensor Group: " + sensorGroupName);
		}
		assetType.setSensorGroups(sensorGroups);
	}		
	
	/**
	 * Single assets are added with the flag false, batch-generated assets with true.
	 */
	private void generateAssets(ConfigurationBuilder config, JSONObject jsonFile) throws ConfigurationException {
				
		List<JSONObject> assetsJson = readArray(jsonFile, ASSETS, JSONObject.class); 
		for (JSONObject assetJson : assetsJson) {
			validateKeyExists(assetJson, NAME);
			validateKeyExists(assetJson, ASSET_TYPE);
			
			String assetName = (String)assetJson.get(NAME);
			String assetTypeName = (String)assetJson.get(ASSET_TYPE);
			AssetType assetType = config.getAssetType(assetTypeName);
			
			config.addAsset(new Asset(assetName, assetType, false));
			log.info("Adding Asset: " + assetName);
		}
		
		List<JSONObject> assetBatchesJson = readArray(jsonFile, ASSET_BATCHES, JSONObject.class); 
		for (JSONObject assetBatchJson : assetBatchesJson) {
			validateKeyExists(assetBatchJson, NAME);
			validateKeyExists(assetBatchJson, ASSET_TYPE);
			validateKeyExists(assetBatchJson, COUNT);
			
			String assetName = (String)assetBatchJson.get(NAME);
			String assetTypeName = (String)assetBatchJson.get(ASSET_TYPE);
			AssetType assetType = config.getAssetType(assetTypeName);
			// The count is read as a JSON string and parsed, so a numeric JSON value is not
			// expected here.
			int count = Integer.parseInt((String)assetBatchJson.get(COUNT));
			
			// Suffixes are zero-padded to the width of count. For example, name "pump" with count
			// "12" gives pump01 to pump12. A count of "0" or a negative count adds nothing.
			int digits = (count + "").length();
			for (int i = 1; i <= count; i++) {
				String suffix = StringUtils.leftPad(i + "", digits, "0");
				config.addAsset(new Asset(assetName + suffix, assetType, true));
			}
			log.info(String.format("Adding %s %s assets of type %s",
					count, assetName, assetTypeName));
		}
	}
		
	/**
	 * Settings go into a separate builder that is appended like an import. Any key absent from
	 * this file is left null.
	 */
	private void addSettings(ConfigurationBuilder config, JSONObject jsonFile) throws ConfigurationException {
		
		ConfigurationBuilder settings = new ConfigurationBuilder();
		
		settings.setDataBufferMinSeconds(readInteger(jsonFile, "dataBufferMinSeconds"));
		settings.setDataBufferMaxSeconds(readInteger(jsonFile, "dataBufferMaxSeconds"));
		settings.setDataGeneratorLocation(readString(jsonFile, "dataGeneratorLocation"));
		settings.setSequenceLifetimeHours(readInteger(jsonFile, "sequenceLifetimeHours"));
		
		settings.setOpcApplicationUri(readString(jsonFile, "opcApplicationURI"));
		settings.setOpcHostname(readString(jsonFile, "opcHostname"));
		settings.setOpcBindPort(readInteger(jsonFile, "opcBindPort"));
		settings.setOpcServerName(readString(jsonFile, "opcServerName"));
		settings.setOpcApplicationName(readString(jsonFile, "opcApplicationName"));
		
		config.appendChild(settings);
	}

	private String readString(JSONObject json, String key) {
		return (String)json.get(key);
	}
	
	/**
	 * Values are stored as JSON strings. For example, "4840" becomes 4840, and a missing key gives
	 * null. A non-numeric string throws NumberFormatException, which initialize rewraps.
	 */
	private Integer readInteger(JSONObject json, String key) throws NumberFormatException {
		String value = readString(json, key);
		if (value == null) {
			return null;
		}
		return Integer.valueOf(value);
	}
	
	/**
	 * Fails when the key is absent, null, or its string form is empty, such as "".
	 */
	private void validateKeyExists(JSONObject json, String key) throws ConfigurationException {
		if (json.get(key) == null || json.get(key).toString().isEmpty()) {
			throw new ConfigurationException(key + " must not be empty");
		}
	}
	
	/**
	 * Builds the error message from getName for Named items and from toString otherwise.
	 */
	private <T> void validateUnique(Collection<T> items, T item, String type) throws ConfigurationException {
		if (items.contains(item)) {
			String name = item instanceof Named ? ((Named)item).getName() : item.toString();
			throw new ConfigurationException("Duplicate " + type + ": " + name);
		}
	}
	
	@SuppressWarnings("unchecked")
	private static <T> List<T> readArray(JSONObject json, String key, Class<T> clazz) throws ConfigurationException {
		if (json.containsKey(key)) {
			if (json.get(key) instanceof JSONArray) {
				return (List<T>)json.get(key);
			}
			throw new ConfigurationException(key + " should be an array");
		}
		return new ArrayList<>();
	}
	
}
