/*
 * Tests the asset registry: registering an asset with one sensor per sensor type, and looking up
 * the asset, its sensors, a sensor by type name and a named sensor group. It also checks that a
 * duplicate name or a group naming a sensor type the asset lacks is refused, and that a refused
 * registration leaves nothing behind.
 */
package com.lorlevik.cslm.assetsimulator.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.lorlevik.cslm.assetsimulator.model.Asset;
import com.lorlevik.cslm.assetsimulator.model.AssetType;
import com.lorlevik.cslm.assetsimulator.model.Sensor;
import com.lorlevik.cslm.assetsimulator.model.SensorType;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class AssetServiceImplTest {
	
	private final SensorType temp = new SensorType("Temp", 1000, "n", "a");
	private final SensorType level = new SensorType("Level", 1000, "n", "a");
	/**
	 * JUnit makes a new test instance for each test method, so each test starts with an empty
	 * service.
	 */
	private final AssetService service = new AssetServiceImpl();
	
	/**
	 * Builds one sensor for each sensor type of the asset's type, keeping the set's order, so the
	 * result equals what the service hands back.
	 */
	private Set<Sensor> sensors(Asset asset) {
		return asset.getAssetType().getSensorTypes().stream()
				.map(type -> new Sensor(asset, type, () -> 1.0, () -> 2.0))
				.collect(Collectors.toCollection(LinkedHashSet::new));
	}
	
	/**
	 * Assembles an asset type named Pump whose groups map a group name to a subset of the sensor
	 * types.
	 */
	private static AssetType pump(Set<SensorType> types, Map<String, Set<SensorType>> groups) {
		AssetType pump = new AssetType();
		pump.setName("Pump");
		pump.setSensorTypes(types);
		pump.setSensorGroups(groups);
		return pump;
	}
	
	@Test
	void registersAssetsAndFindsTheirSensorsAndGroups() throws AssetRegistrationException {
		Asset main = new Asset("Main", pump(new LinkedHashSet<>(Arrays.asList(temp, level)), Map.of("Motor", Set.of(level))), false);
		Set<Sensor> sensors = sensors(main);
		service.registerAsset(main, sensors);
		
		assertSame(main, service.getAsset("Main"));
		assertEquals(sensors, service.getAssetSensors("Main"));
		// A sensor is found by its type name, and its own name joins the asset and type names with
		// a dot, here 'Main.Level'.
		Sensor levelSensor = service.getAssetSensor("Main", "Level");
		assertEquals("Main.Level", levelSensor.getName());
		// The Motor group holds only the Level type, so it resolves to this asset's single Level
		// sensor.
		assertEquals(Collections.singleton(levelSensor), service.getAssetSensorGroup("Main", "Motor"));
		
		// Unknown assets, sensor types and groups all give null rather than an exception.
		assertNull(service.getAsset("Other"));
		assertNull(service.getAssetSensor("Main", "Speed"));
		assertNull(service.getAssetSensorGroup("Main", "Valve"));
		assertNull(service.getAssetSensors("Other"));
		// Registering the same asset name a second time fails with this exact message.
		assertEquals("An asset with name 'Main' is already registered",
				assertThrows(AssetRegistrationException.class, () -> service.registerAsset(main, sensors)).getMessage());
	}
	
	@Test
	void rejectsAGroupWhoseSensorTheAssetLacks() throws AssetRegistrationException {
		Map<String, Set<SensorType>> groups = new LinkedHashMap<>();
		groups.put("Cooling", Set.of(temp));
		groups.put("Motor", Set.of(level));
		// Motor lists Level, but the type only has Temp, so registration must fail on the second
		// group.
		Asset main = new Asset("Main", pump(Set.of(temp), groups), false);
		assertEquals("Sensor 'Main.Level' specified in group 'Main.Motor' does not exist",
				assertThrows(AssetRegistrationException.class, () -> service.registerAsset(main, sensors(main))).getMessage());
		// Nothing from the failed attempt is kept, not even the asset or the Temp sensor, which
		// was valid.
		assertNull(service.getAsset("Main"));
		assertNull(service.getAssetSensors("Main"));
		assertNull(service.getAssetSensor("Main", "Temp"));
		assertNull(service.getAssetSensorGroup("Main", "Cooling"));
		
		// After the failure the name is still free, so a type that includes Level now registers.
		Asset corrected = new Asset("Main", pump(new LinkedHashSet<>(Arrays.asList(temp, level)), groups), false);
		service.registerAsset(corrected, sensors(corrected));
		assertSame(corrected, service.getAsset("Main"));
	}
}
