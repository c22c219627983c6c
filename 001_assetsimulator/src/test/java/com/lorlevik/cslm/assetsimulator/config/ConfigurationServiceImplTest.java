/*
 * Checks the configuration service on JSON files written to a JUnit temp folder. A file is read
 * with ConfigurationUtils.readConfigFile and then passed to initialize, which resolves imports,
 * sensor types, asset types and assets. One test follows a valid config with an import through to
 * its typed results; the other feeds broken or contradictory configs and compares the exact
 * ConfigurationException messages.
 */
package com.lorlevik.cslm.assetsimulator.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lorlevik.cslm.assetsimulator.model.Asset;
import com.lorlevik.cslm.assetsimulator.model.AssetType;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ConfigurationServiceImplTest {
	
	/**
	 * Every scalar setting that initialize reports as missing when absent, shared by the tests
	 * that need a complete config.
	 */
	private static final String SETTINGS = "\"dataBufferMinSeconds\": \"10\", \"dataBufferMaxSeconds\": \"30\","
			+ " \"dataGeneratorLocation\": \"localhost:8080\", \"sequenceLifetimeHours\": \"24\","
			+ " \"opcApplicationURI\": \"urn:test\", \"opcHostname\": \"localhost\", \"opcBindPort\": \"12686\","
			+ " \"opcServerName\": \"test\", \"opcApplicationName\": \"Test\"";
	/**
	 * The two update intervals are given once as a string and once as a number, so both JSON forms
	 * are accepted for a number.
	 */
	private static final String TYPES = "\"sensorTypes\": [{\"name\": \"Temp\", \"updateIntervalMs\": \"500\","
			+ " \"normalSequenceName\": \"n\", \"anomalySequenceName\": \"a\"}, {\"name\": \"Level\", \"updateIntervalMs\": 1000,"
			+ " \"normalSequenceName\": \"n\", \"anomalySequenceName\": \"a\"}]";
	
	@TempDir
	Path folder;
	
	/**
	 * Writes into the per-test temp folder and returns the path as text for use in an imports
	 * list.
	 */
	private String write(String name, String json) throws IOException {
		Path file = folder.resolve(name);
		Files.write(file, json.getBytes(StandardCharsets.UTF_8));
		return file.toString();
	}
	
	/**
	 * Reading and initializing are two steps; an exception from either one fails the load.
	 */
	private ConfigurationService load(String json) throws Exception {
		ConfigurationService service = new ConfigurationServiceImpl();
		service.initialize(ConfigurationUtils.readConfigFile(write("main.json", json)));
		return service;
	}
	
	/**
	 * Returns the exception's message so tests can compare it exactly.
	 */
	private String error(String json) {
		return assertThrows(ConfigurationException.class, () -> load(json)).getMessage();
	}
	
	@Test
	void loadsAConfigWithAnImport() throws Exception {
		// The imported file repeats opcBindPort with the same value 12686 as SETTINGS, which is
		// not a conflict, unlike the differing port at 721.
		String types = write("types.json", "{" + TYPES + ", \"assetTypes\": [{\"name\": \"Pump\", \"sensorTypes\": [\"Temp\", \"Level\"],"
				+ " \"sensorGroups\": [{\"name\": \"Motor\", \"sensors\": [\"Level\"]}]}], \"opcBindPort\": \"12686\"}");
		ConfigurationService config = load("{\"imports\": [\"" + types + "\"],"
				+ " \"assetTypes\": [{\"name\": \"Tank\", \"sensorTypes\": [\"Level\"]}],"
				+ " \"assets\": [{\"name\": \"Main\", \"assetType\": \"Tank\"}],"
				+ " \"assetBatches\": [{\"name\": \"Unit\", \"assetType\": \"Pump\", \"count\": \"10\"}], " + SETTINGS + "}");
		
		// The string "500" from TYPES is read as the number 500.
		assertEquals(500, config.getSensorType("Temp").getUpdateIntervalMs());
		AssetType pump = config.getAssetType("Pump");
		// Sensor types keep the order in which the asset type lists them.
		assertEquals(Arrays.asList("Temp", "Level"), pump.getSensorTypes().stream().map(t -> t.getName()).collect(Collectors.toList()));
		// Group members resolve to sensor types that equal the configured ones.
		assertEquals(config.getSensorType("Level"), pump.getSensorGroups().get("Motor").iterator().next());
		// An asset type with no groups gets an empty map, not null.
		assertTrue(config.getAssetType("Tank").getSensorGroups().isEmpty());
		
		List<Asset> assets = List.copyOf(config.getAssets());
		// 1 single asset plus a batch of 10 gives 11 assets.
		assertEquals(11, assets.size());
		assertEquals("Main", assets.get(0).getName());
		assertFalse(assets.get(0).isSharedSensors());
		// Batch numbers are zero-padded to the width of the count: count 10 gives Unit01 to
		// Unit10.
		assertEquals(Arrays.asList("Unit01", "Unit10"), Arrays.asList(assets.get(1).getName(), assets.get(10).getName()));
		assertTrue(assets.get(1).isSharedSensors());
		assertEquals(pump, assets.get(1).getAssetType());
		
		assertEquals(Integer.valueOf(12686), config.getOpcBindPort());
		assertEquals("localhost:8080", config.getDataGeneratorLocation());
		assertEquals(Integer.valueOf(30), config.getDataBufferMaxSeconds());
	}
	
	/**
	 * Each broken config is reported with its own message, which the assertions match exactly.
	 */
	@Test
	void rejectsInconsistentConfigs() throws Exception {
		String pump = "\"assetTypes\": [{\"name\": \"Pump\", \"sensorTypes\": [\"Temp\"]}]";
		assertEquals("Unrecognized sensor type: Speed",
				error("{" + TYPES + ", \"assetTypes\": [{\"name\": \"Pump\", \"sensorTypes\": [\"Speed\"]}], " + SETTINGS + "}"));
		assertEquals("Sensor type Level does not exist on Pump", error("{" + TYPES + ", \"assetTypes\": [{\"name\": \"Pump\","
				+ " \"sensorTypes\": [\"Temp\"], \"sensorGroups\": [{\"name\": \"G\", \"sensors\": [\"Level\"]}]}], " + SETTINGS + "}"));
		assertEquals("Unrecognized asset type: Tank",
				error("{" + TYPES + ", \"assets\": [{\"name\": \"Main\", \"assetType\": \"Tank\"}], " + SETTINGS + "}"));
		// The batch of 2 creates Unit1, which clashes with the single asset Unit1.
		assertEquals("Duplicate asset name: Unit1", error("{" + TYPES + ", " + pump + ", \"assets\": [{\"name\": \"Unit1\","
				+ " \"assetType\": \"Pump\"}], \"assetBatches\": [{\"name\": \"Unit\", \"assetType\": \"Pump\", \"count\": \"2\"}], " + SETTINGS + "}"));
		// With only sensor types given, the first missing setting named is dataBufferMinSeconds.
		assertEquals("Missing config setting: dataBufferMinSeconds", error("{" + TYPES + "}"));
		assertEquals("assetType must not be empty",
				error("{" + TYPES + ", \"assets\": [{\"name\": \"Main\", \"assetType\": \"\"}], " + SETTINGS + "}"));
		
		// a.json's path is computed before the file exists so that b.json can import it, giving
		// the cycle a, b, a.
		String a = folder.resolve("a.json").toString();
		String b = write("b.json", "{\"imports\": [\"" + a + "\"]}");
		write("a.json", "{\"imports\": [\"" + b + "\"]}");
		assertEquals("Circular import of " + a, error("{\"imports\": [\"" + a + "\"]}"));
		
		String types = write("types.json", "{" + TYPES + ", \"opcBindPort\": \"4840\"}");
		// Importing one file twice defines Temp and Level twice.
		assertEquals("Duplicate names from import: Temp, Level", error("{\"imports\": [\"" + types + "\", \"" + types + "\"]}"));
		// The import sets opcBindPort to 4840 while SETTINGS sets 12686.
		assertEquals("Conflicting values for opcBindPort", error("{\"imports\": [\"" + types + "\"], " + SETTINGS + "}"));
		// A missing file and malformed JSON both give messages starting with "Error reading ".
		assertTrue(error("{\"imports\": [\"" + folder.resolve("none.json") + "\"]}").startsWith("Error reading "));
		assertTrue(error("{\"sensorTypes\": [").startsWith("Error reading "));
		assertEquals("assets should be an array", error("{\"assets\": {}}"));
	}
}
