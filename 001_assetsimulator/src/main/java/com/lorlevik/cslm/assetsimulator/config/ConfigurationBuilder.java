/*
 * Collects sensor types, asset types, assets and single-valued settings from one config file, then
 * merges builders for further files into one. A parent merges a child only after checking that no
 * names overlap and that no setting has two different non-null values, so a failed check leaves
 * the parent unchanged. Once everything is merged, validateComplete checks cross-references and
 * that every setting is present. The settings are read and written by reflection using the names
 * in UNMERGEABLE_KEYS, so those names must match the field names exactly.
 */
package com.lorlevik.cslm.assetsimulator.config;

import com.lorlevik.cslm.assetsimulator.model.Asset;
import com.lorlevik.cslm.assetsimulator.model.AssetType;
import com.lorlevik.cslm.assetsimulator.model.Named;
import com.lorlevik.cslm.assetsimulator.model.SensorType;

import java.lang.reflect.Field;
import java.util.AbstractCollection;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stores and validates configuration data as it is accumulated
 * from the config files.  Also provides getters for the
 * configuration data.
 *
 */
class ConfigurationBuilder {
	private static final Logger log = LoggerFactory.getLogger(ConfigurationBuilder.class);
	
	/**
	 * Keyed by name, with insertion order kept so types come back in the order they were added.
	 */
	private Map<String, SensorType> sensorTypes = new LinkedHashMap<>();
	private Map<String, AssetType> assetTypes = new LinkedHashMap<>();
	/**
	 * Uniqueness here follows Asset's own equality, not a name lookup.
	 */
	private Set<Asset> assets = new LinkedHashSet<>();
		
	private Integer dataBufferMinSeconds;
	private Integer dataBufferMaxSeconds;
	private String dataGeneratorLocation;
	private Integer sequenceLifetimeHours;
	private String opcApplicationUri;
	private String opcHostname;
	private Integer opcBindPort;
	private String opcServerName;
	private String opcApplicationName;
	
	//Single-valued settings; an appended child may not give them a conflicting value
	private static final List<String> UNMERGEABLE_KEYS = Arrays.asList(
			"dataBufferMinSeconds",
			"dataBufferMaxSeconds",
			"dataGeneratorLocation",
			"sequenceLifetimeHours",
			"opcApplicationUri",
			"opcHostname",
			"opcBindPort",
			"opcServerName",
			"opcApplicationName"
			);
	
	public ConfigurationBuilder() {
		
	}

	/**
	 * Rejects a second type with the same name rather than replacing the first.
	 */
	public void addSensorType(SensorType sensorType) throws ConfigurationException {
		if (sensorTypes.containsKey(sensorType.getName())) {
			throw new ConfigurationException("Duplicate sensor type: " + sensorType.getName());
		}
		
		sensorTypes.put(sensorType.getName(), sensorType);
	}

	public void addAssetType(AssetType assetType) throws ConfigurationException {
		if (assetTypes.containsKey(assetType.getName())) {
			throw new ConfigurationException("Duplicate asset type: " + assetType.getName());
		}
			
		assetTypes.put(assetType.getName(), assetType);
	}

	public void addAsset(Asset asset) throws ConfigurationException {
		if (assets.contains(asset)) {
			throw new ConfigurationException("Duplicate asset name: " + asset.getName());
		}
		
		assets.add(asset);
	}
	
	/**
	 * Throws instead of returning null, so callers that resolve type references from config get an
	 * error that names the missing type.
	 */
	public SensorType getSensorType(String name) throws ConfigurationException {
		if (!sensorTypes.containsKey(name)) {
			throw new ConfigurationException("Unrecognized sensor type: " + name);
		}
		
		return sensorTypes.get(name);
	}
	
	public AssetType getAssetType(String name) throws ConfigurationException {
		if (!assetTypes.containsKey(name)) {
			throw new ConfigurationException("Unrecognized asset type: " + name);
		}
		
		return assetTypes.get(name);
	}
	
	/**
	 * Adds the contents of a similar ConfigurationBuilder to this one.  Does
	 * a sanity check that there are no duplicate sensor-type names, asset-type names,
	 * asset names, or conflicting setting values before appending the data.
	 */
	public void appendChild(ConfigurationBuilder child) throws ConfigurationException {
		// Validation runs before any putAll or set, so a conflicting child adds nothing to this
		// builder.
		validateCompatibility(child);
		
		sensorTypes.putAll(child.getSensorTypes());
		assetTypes.putAll(child.getAssetTypes());
		assets.addAll(child.getAssets());
		
		// A child value replaces this one only when it is non-null; for example, if this port is
		// 12345 and the child has none, 12345 stays, and if both are 12345 it is left as is.
		UNMERGEABLE_KEYS.stream()
			.forEach(key -> setNonNullValueFrom(child, key));
	}
	
	/**
	 * Makes sure that all of the required configuration information is present and
	 * sensible.
	 */
	public void validateComplete() throws ConfigurationException {		
		for (AssetType assetType : assetTypes.values()) {
			Set<SensorType> assetTypeSensorTypes = assetType.getSensorTypes();
			
			// Flattens every group's sensor types into one set so that each one can be checked
			// against the asset type's own list.
			Set<SensorType> sensorTypesInGroups = assetType.getSensorGroups().values().stream()
					.collect(HashSet::new, AbstractCollection::addAll, AbstractCollection::addAll);
			
			for (SensorType sensorTypeInGroup : sensorTypesInGroups) {
				if (!assetTypeSensorTypes.contains(sensorTypeInGroup)) {
					throw new ConfigurationException(sensorTypeInGroup.getName() + " is not in " + assetType.getName());
				}
			}
			
			// Sensor types are matched by name against the registered types, not by object
			// identity.
			for (SensorType sensorType : assetTypeSensorTypes) {
				if (!sensorTypes.containsKey(sensorType.getName())) {
					throw new ConfigurationException("Unknown sensor type on " + assetType.getName() + ": " + sensorType.getName());
				}
			}
		}
		
		for (Asset asset : assets) {
			if (!assetTypes.containsKey(asset.getAssetType().getName())) {
				throw new ConfigurationException("Unknown asset type on " + asset.getName() + ": " + asset.getAssetType().getName());
			}
		}
		
		// Access to these private fields works without setAccessible because the lookup runs
		// inside the declaring class. A reflection failure is only logged, and validation then
		// ends without an exception.
		try {
			for (String key : UNMERGEABLE_KEYS) {
				Field field = this.getClass().getDeclaredField(key);
				if (field.get(this) == null) {
					throw new ConfigurationException("Missing config setting: " + key);
				}
			}
		} catch(NoSuchFieldException | IllegalAccessException e) {
			log.error("Internal error", e);
		}
	}
	
	// makes sure an incoming child ConfigurationBuilder is compatible by enforcing 
	// uniqueness of names and checking for contradicting config options
	private void validateCompatibility(ConfigurationBuilder child) throws ConfigurationException {	
		validateNoMatchingNames(sensorTypes.values(), child.getSensorTypes().values());
		validateNoMatchingNames(assetTypes.values(), child.getAssetTypes().values());
		// Assets are compared here by name, which is stricter than the equality used by addAsset.
		validateNoMatchingNames(assets, child.getAssets());
		
		for (String key : UNMERGEABLE_KEYS) {
			checkConflictingValues(child, key);
		}
	}

	// throws an exception if any names from n1 are also contained in n2
	private static void validateNoMatchingNames(Collection<? extends Named> n1, Collection<? extends Named> n2) throws ConfigurationException {
		// Collects every clashing name, so one exception reports all duplicates together, for
		// example "Duplicate names from import: PumpType, MixerType". Each item in n1 scans all of
		// n2.
		List<String> matchingNames = n1.stream()
			.filter(named -> nameExists(named.getName(), n2))
			.map(Named::getName)
			.collect(Collectors.toList());
		
		if (!matchingNames.isEmpty()) {
			throw new ConfigurationException("Duplicate names from import: " + String.join(", ", matchingNames));
		}
	}
	
	private static boolean nameExists(String name, Collection<? extends Named> items) {
		return items.stream().anyMatch(named -> named.getName().equals(name));
	}
	
	/**
	 * Looks up the field by its string name and reads the value on this builder and on the child.
	 */
	private void checkConflictingValues(ConfigurationBuilder child, String fieldName) throws ConfigurationException {
		try {
			Field field = this.getClass().getDeclaredField(fieldName);
			Object value = field.get(this);
			Object childValue = field.get(child);
			
			if (valuesConflict(value, childValue)) {
				throw new ConfigurationException("Conflicting values for " + fieldName);
			}				
		} catch(NoSuchFieldException | IllegalAccessException e) {
			log.error("Internal error", e);
		}
	}
	
	/**
	 * A null on either side counts as unset, so only two different non-null values conflict; "a"
	 * and null do not, "a" and "b" do.
	 */
	private static boolean valuesConflict(Object value1, Object value2) {
		return value1 != null  &&  value2 != null  &&  !value1.equals(value2);
	}
	
	private void setNonNullValueFrom(ConfigurationBuilder child, String fieldName) {
		try {
			Field field = this.getClass().getDeclaredField(fieldName);
			Object childValue = field.get(child);
			
			if (childValue != null) {
				field.set(this, childValue);
			}
		} catch(NoSuchFieldException | IllegalAccessException e) {
			log.error("Internal error", e);
		}
	}
	
	/////////////////////////////////////////////////////////////////////////////////
	// Configuration data getters and setters
	/////////////////////////////////////////////////////////////////////////////////

	public Map<String, SensorType> getSensorTypes() {
		return sensorTypes;
	}

	public void setSensorTypes(Map<String, SensorType> sensorTypes) {
		this.sensorTypes = sensorTypes;
	}

	public Map<String, AssetType> getAssetTypes() {
		return assetTypes;
	}

	public void setAssetTypes(Map<String, AssetType> assetTypes) {
		this.assetTypes = assetTypes;
	}

	public Set<Asset> getAssets() {
		return assets;
	}

	public void setAssets(Set<Asset> assets) {
		this.assets = assets;
	}

	public Integer getDataBufferMinSeconds() {
		return dataBufferMinSeconds;
	}

	public void setDataBufferMinSeconds(Integer dataBufferMinSeconds) {
		this.dataBufferMinSeconds = dataBufferMinSeconds;
	}

	public Integer getDataBufferMaxSeconds() {
		return dataBufferMaxSeconds;
	}

	public void setDataBufferMaxSeconds(Integer dataBufferMaxSeconds) {
		this.dataBufferMaxSeconds = dataBufferMaxSeconds;
	}

	public String getDataGeneratorLocation() {
		return dataGeneratorLocation;
	}

	public void setDataGeneratorLocation(String dataGeneratorLocation) {
		this.dataGeneratorLocation = dataGeneratorLocation;
	}

	public Integer getSequenceLifetimeHours() {
		return sequenceLifetimeHours;
	}

	public void setSequenceLifetimeHours(Integer sequenceLifetimeHours) {
		this.sequenceLifetimeHours = sequenceLifetimeHours;
	}

	public String getOpcApplicationUri() {
		return opcApplicationUri;
	}

	public void setOpcApplicationUri(String opcApplicationUri) {
		this.opcApplicationUri = opcApplicationUri;
	}

	public String getOpcHostname() {
		return opcHostname;
	}

	public void setOpcHostname(String opcHostname) {
		this.opcHostname = opcHostname;
	}

	public Integer getOpcBindPort() {
		return opcBindPort;
	}

	public void setOpcBindPort(Integer opcBindPort) {
		this.opcBindPort = opcBindPort;
	}

	public String getOpcServerName() {
		return opcServerName;
	}

	public void setOpcServerName(String opcServerName) {
		this.opcServerName = opcServerName;
	}

	public String getOpcApplicationName() {
		return opcApplicationName;
	}

	public void setOpcApplicationName(String opcApplicationName) {
		this.opcApplicationName = opcApplicationName;
	}
}
