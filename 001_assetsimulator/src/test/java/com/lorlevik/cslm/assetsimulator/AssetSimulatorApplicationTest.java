/*
 * Starts the whole Spring Boot simulator against a generated JSON config and checks it from
 * outside: it browses and reads the OPC UA server with a Milo client, calls the REST API and the
 * web pages through MockMvc, and checks that a bad config stops the start. The config points the
 * simulator at FakeDataGenerator, whose values show which sequence copy and which sequence each
 * sensor reads from. Static fields connect the steps: simulatorConfig fills them before the
 * context starts, the client is connected lazily on first use once the server is up, and
 * disconnectClient closes it after all tests.
 */
package com.lorlevik.cslm.assetsimulator;

import static org.hamcrest.Matchers.contains;
import static org.hamcrest.Matchers.containsString;
import static org.hamcrest.Matchers.not;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.model;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.view;

import com.lorlevik.cslm.assetsimulator.model.Asset;
import com.lorlevik.cslm.assetsimulator.model.SensorStatus;
import com.lorlevik.cslm.assetsimulator.opc.OpcUaUtils;

import java.io.IOException;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.eclipse.milo.opcua.sdk.client.OpcUaClient;
import org.eclipse.milo.opcua.sdk.client.api.config.OpcUaClientConfig;
import org.eclipse.milo.opcua.sdk.client.api.nodes.Node;
import org.eclipse.milo.opcua.stack.client.UaTcpStackClient;
import org.eclipse.milo.opcua.stack.core.Identifiers;
import org.eclipse.milo.opcua.stack.core.types.builtin.DataValue;
import org.eclipse.milo.opcua.stack.core.types.builtin.NodeId;
import org.eclipse.milo.opcua.stack.core.types.enumerated.TimestampsToReturn;
import org.eclipse.milo.opcua.stack.core.types.structured.EndpointDescription;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;
import org.springframework.test.web.servlet.MockMvc;

/**
 * The whole simulator as it starts: a config file, the data generator (a local fake), the OPC UA
 * server read through Milo's client, the REST API and the web page.
 */
@SpringBootTest
@AutoConfigureMockMvc
@ExtendWith(OutputCaptureExtension.class)
class AssetSimulatorApplicationTest {
	
	/**
	 * Static because the DynamicPropertySource method that creates it runs before the Spring
	 * context and before any test instance exists.
	 */
	private static FakeDataGenerator dataGenerator;
	/**
	 * The port chosen for the OPC UA server; it is written into the config and reused by the
	 * client to find the endpoint.
	 */
	private static int opcPort;
	/**
	 * One connection shared by every test; it stays null until client() first runs, and
	 * disconnectClient checks for that.
	 */
	private static OpcUaClient client;
	
	@Autowired
	private MockMvc mvc;
	
	/**
	 * Runs before the context starts, so the config file and the fake generator exist when the
	 * simulator reads its simulator.config property.
	 */
	@DynamicPropertySource
	static void simulatorConfig(DynamicPropertyRegistry registry) throws IOException {
		dataGenerator = new FakeDataGenerator();
		// Binding to port 0 lets the system pick a free port; the socket is closed at once so the
		// simulator can bind the same port.
		try (ServerSocket socket = new ServerSocket(0)) {
			opcPort = socket.getLocalPort();
		}
		// Each sensor type reads its normal values from the fake's "normal" sequence and anomalies
		// from "anomaly", and updates every 100 ms so values appear quickly.
		String sensorType = "{\"name\": \"%s\", \"updateIntervalMs\": 100, \"normalSequenceName\": \"normal\","
				+ " \"anomalySequenceName\": \"anomaly\"}";
		// One single asset Main plus a batch Unit of count 3, which the tests below expect as
		// Unit1, Unit2 and Unit3, all of type Pump with sensors Temp and Level and one group Motor
		// holding both.
		String config = "{\"sensorTypes\": [" + String.format(sensorType, "Temp") + ", " + String.format(sensorType, "Level") + "],"
				+ " \"assetTypes\": [{\"name\": \"Pump\", \"sensorTypes\": [\"Temp\", \"Level\"],"
				+ "   \"sensorGroups\": [{\"name\": \"Motor\", \"sensors\": [\"Temp\", \"Level\"]}]}],"
				+ " \"assets\": [{\"name\": \"Main\", \"assetType\": \"Pump\"}],"
				+ " \"assetBatches\": [{\"name\": \"Unit\", \"assetType\": \"Pump\", \"count\": \"3\"}],"
				+ " \"dataBufferMinSeconds\": \"1\", \"dataBufferMaxSeconds\": \"2\", \"sequenceLifetimeHours\": \"1\","
				+ " \"dataGeneratorLocation\": \"" + dataGenerator.getLocation() + "\","
				+ " \"opcApplicationURI\": \"urn:test:simulator\", \"opcHostname\": \"localhost\","
				+ " \"opcBindPort\": \"" + opcPort + "\", \"opcServerName\": \"test\", \"opcApplicationName\": \"Test\"}";
		Path file = Files.createTempFile("simulator", ".json");
		Files.write(file, config.getBytes(StandardCharsets.UTF_8));
		// Passed as a supplier, so the temp file path is read when the property is resolved.
		registry.add("simulator.config", file::toString);
	}
	
	/**
	 * Disconnects only if some test connected; get() waits for the disconnect to finish.
	 */
	@AfterAll
	static void disconnectClient() throws Exception {
		if (client != null) {
			client.disconnect().get();
		}
	}
	
	/** Connects on first use, once the context has started the OPC UA server. */
	private OpcUaClient client() throws Exception {
		// The OPC UA server starts with the Spring context, so connecting is deferred to the first
		// test that reads from it.
		if (client == null) {
			// Asks the server at /test for its endpoints and keeps the first one whose URL
			// contains localhost; get() on the Optional throws if none matches.
			EndpointDescription endpoint = Arrays.stream(UaTcpStackClient.getEndpoints("opc.tcp://localhost:" + opcPort + "/test").get())
					.filter(e -> e.getEndpointUrl().contains("localhost")).findFirst().get();
			client = new OpcUaClient(OpcUaClientConfig.builder().setEndpoint(endpoint).build());
			client.connect().get();
		}
		return client;
	}
	
	/**
	 * Maps browse name to node id; a LinkedHashMap keeps the server's reference order, which the
	 * Temp-then-Level check below relies on.
	 */
	private Map<String, NodeId> browse(NodeId folder) throws Exception {
		Map<String, NodeId> children = new LinkedHashMap<>();
		for (Node node : client().getAddressSpace().browse(folder).get()) {
			children.put(node.getBrowseName().get().getName(), node.getNodeId().get());
		}
		return children;
	}
	
	/**
	 * Browses Objects for the asset folder, then the folder for the sensor, so the node id is
	 * taken from the server instead of being built by the test.
	 */
	private NodeId sensorNode(String asset, String sensorType) throws Exception {
		return browse(browse(Identifiers.ObjectsFolder).get(asset)).get(sensorType);
	}
	
	/** Reads the sensor's value until it passes the check, for up to ten seconds. */
	private DataValue readUntil(NodeId node, Predicate<DataValue> check) throws Exception {
		DataValue value = null;
		// Values arrive asynchronously from the data buffer, so a single read could still see the
		// initial null value or a value from before a status change.
		for (int i = 0; i < 100; i++) {
			value = client().readValue(0, TimestampsToReturn.Both, node).get();
			if (check.test(value)) {
				return value;
			}
			Thread.sleep(100);
		}
		// Fails with the last value seen, which shows what the sensor was stuck on.
		throw new AssertionError("Last value read: " + value);
	}
	
	/**
	 * Assumes the variant holds a Double; a null value returns null, and unboxing it into a double
	 * would throw.
	 */
	private static Double number(DataValue value) {
		return (Double) value.getValue().getValue();
	}
	
	/**
	 * The fake gives copy k of "normal" the value k and of "anomaly" 1000 + k, so a good non-null
	 * value below 1000 comes from a normal sequence.
	 */
	private static boolean normal(DataValue value) {
		return value.getStatusCode().isGood() && value.getValue().getValue() != null && number(value) < 1000;
	}
	
	@Test
	void opcUaServesEachAssetWithValuesFromSequenceCopies() throws Exception {
		Map<String, NodeId> assets = browse(Identifiers.ObjectsFolder);
		// containsAll rather than equality, since the Objects folder also holds the server's own
		// nodes.
		assertTrue(assets.keySet().containsAll(Arrays.asList("Main", "Unit1", "Unit2")), assets.toString());
		assertEquals(Arrays.asList("Temp", "Level"), List.copyOf(browse(assets.get("Main")).keySet()));
		
		double mainTemp = number(readUntil(sensorNode("Main", "Temp"), AssetSimulatorApplicationTest::normal));
		double mainLevel = number(readUntil(sensorNode("Main", "Level"), AssetSimulatorApplicationTest::normal));
		double unit1Temp = number(readUntil(sensorNode("Unit1", "Temp"), AssetSimulatorApplicationTest::normal));
		double unit2Temp = number(readUntil(sensorNode("Unit2", "Temp"), AssetSimulatorApplicationTest::normal));
		// Every single asset's sensor has its own copy; a batch shares one per sensor type.
		assertNotEquals(mainTemp, mainLevel);
		// Main and each batch unit read from different copies, so their values differ.
		assertNotEquals(mainTemp, unit1Temp);
		// Unit1 and Unit2 share one copy per sensor type, so both read the same constant k.
		assertEquals(unit1Temp, unit2Temp);
	}
	
	@Test
	void statusChangesShowInTheOpcUaValues() throws Exception {
		NodeId mainTemp = sensorNode("Main", "Temp");
		readUntil(mainTemp, AssetSimulatorApplicationTest::normal);
		// Setting Anomalous switches Main's Temp to the anomaly sequence, so its value moves above
		// 1000.
		mvc.perform(put("/Assets/Main/Sensors/Temp/Anomalous")).andExpect(status().isOk())
				.andExpect(jsonPath("$.message").value("Set state of sensor 'Temp' on asset 'Main' to Anomalous"));
		readUntil(mainTemp, value -> value.getStatusCode().isGood() && number(value) > 1000);
		
		// A group status applies to every sensor of the group; Maintenance gives OUT_OF_SERVICE
		// with a null value for both Temp and Level of Unit3.
		mvc.perform(put("/Assets/Unit3/SensorGroups/Motor/Maintenance")).andExpect(status().isOk());
		for (String sensor : Arrays.asList("Temp", "Level")) {
			DataValue value = readUntil(sensorNode("Unit3", sensor),
					v -> OpcUaUtils.OUT_OF_SERVICE.equals(v.getStatusCode()));
			assertNull(value.getValue().getValue());
		}
		// Unit2 shares Unit3's data sources yet stays normal, so a status is held per asset, not
		// per shared source.
		readUntil(sensorNode("Unit2", "Temp"), AssetSimulatorApplicationTest::normal);
		
		// Returning to Normal brings the value back under 1000.
		mvc.perform(put("/Assets/Main/Sensors/Temp/Normal")).andExpect(status().isOk());
		readUntil(mainTemp, AssetSimulatorApplicationTest::normal);
		
		// Unknown asset, unknown sensor and unknown group each answer 404 with a JSON message.
		mvc.perform(put("/Assets/Nowhere/Sensors/Temp/Failed")).andExpect(status().isNotFound())
				.andExpect(jsonPath("$.message").value("Sensor 'Temp' on asset 'Nowhere' does not exist"));
		mvc.perform(put("/Assets/Main/Sensors/Speed/Failed")).andExpect(status().isNotFound());
		mvc.perform(put("/Assets/Main/SensorGroups/Valve/Disconnected")).andExpect(status().isNotFound())
				.andExpect(jsonPath("$.message").value("Sensor group 'Valve' on asset 'Main' does not exist"));
	}
	
	@Test
	void restApiReadsAssets() throws Exception {
		// Index 2 is Unit2 because the list runs Main, Unit1, Unit2, Unit3; the group Motor lists
		// Level second, in the order of the config.
		mvc.perform(get("/Assets")).andExpect(status().isOk())
				.andExpect(jsonPath("$[2].name").value("Unit2"))
				.andExpect(jsonPath("$[2].sharedSensors").value(true))
				.andExpect(jsonPath("$[0].assetType.sensorGroups.Motor[1].name").value("Level"));
		mvc.perform(get("/Assets/Names")).andExpect(jsonPath("$", contains("Main", "Unit1", "Unit2", "Unit3")));
		mvc.perform(get("/Assets/Main")).andExpect(jsonPath("$.sharedSensors").value(false));
		mvc.perform(get("/Assets/Main/SensorNames")).andExpect(jsonPath("$", contains("Temp", "Level")));
		mvc.perform(get("/Assets/Main/SensorGroupNames")).andExpect(jsonPath("$", contains("Motor")));
		// The asset itself, its sensor names and its group names give the same 404 message for an
		// unknown asset.
		for (String path : Arrays.asList("", "/SensorNames", "/SensorGroupNames")) {
			mvc.perform(get("/Assets/Nowhere" + path)).andExpect(status().isNotFound())
					.andExpect(jsonPath("$.message").value("Asset with name 'Nowhere' not found"));
		}
		// The generated API description is served and carries the simulator's title.
		mvc.perform(get("/v2/api-docs")).andExpect(status().isOk())
				.andExpect(jsonPath("$.info.title").value("Asset Simulator Control"));
	}
	
	@Test
	void webPageShowsAssetRowsAndBlocks() throws Exception {
		// The page model groups assets into rows: one row for the single asset and one for the
		// batch.
		List<?> rows = (List<?>) mvc.perform(get("/AssetSimulator"))
				.andExpect(status().isOk()).andExpect(view().name("assetSimulator"))
				.andExpect(content().string(containsString("data-asset=\"Unit2\"")))
				.andReturn().getModelAndView().getModel().get("assetRows");
		assertEquals(Arrays.asList(Arrays.asList("Main"), Arrays.asList("Unit1", "Unit2", "Unit3")), rows.stream()
				.map(row -> ((List<?>) row).stream().map(asset -> ((Asset) asset).getName()).collect(Collectors.toList()))
				.collect(Collectors.toList()));
		
		// Failing only Level leaves the Motor group with two different statuses.
		mvc.perform(put("/Assets/Unit2/Sensors/Level/Failed"));
		// The block for Unit2 shows per-sensor statuses, marks Failed as selected for Level, and
		// marks the group as mixed.
		mvc.perform(post("/AssetBlock").param("assetName", "Unit2"))
				.andExpect(status().isOk()).andExpect(view().name("assetBlock"))
				.andExpect(model().attribute("sensorStatuses", Map.of("Temp", SensorStatus.NORMAL, "Level", SensorStatus.FAILED)))
				.andExpect(content().string(containsString("<option value=\"/Assets/Unit2/Sensors/Level/Failed\" selected=\"selected\">Failed</option>")))
				.andExpect(content().string(containsString("(mixed)")));
		
		// Setting the whole group to Normal gives both sensors one status, so the mixed mark
		// disappears and the group's Normal option is selected.
		mvc.perform(put("/Assets/Unit2/SensorGroups/Motor/Normal"));
		mvc.perform(post("/AssetBlock").param("assetName", "Unit2"))
				.andExpect(content().string(not(containsString("(mixed)"))))
				.andExpect(content().string(containsString(
						"<option value=\"/Assets/Unit2/SensorGroups/Motor/Normal\" selected=\"selected\">Normal</option>")));
	}
	
	/**
	 * A config that imports itself must stop the start with a message on standard output instead
	 * of an exception.
	 */
	@Test
	void aConfigErrorStopsTheStart(CapturedOutput output) throws IOException {
		Path config = Files.createTempFile("circular", ".json");
		Files.write(config, ("{\"imports\": [\"" + config + "\"]}").getBytes(StandardCharsets.UTF_8));
		// A separate application started with port 0, so it does not clash with the context shared
		// by the other tests.
		ConfigurableApplicationContext context = SpringApplication.run(AssetSimulatorMain.class,
				"--simulator.config=" + config, "--server.port=0");
		// The context is no longer active after the start is refused.
		assertFalse(context.isActive());
		assertTrue(output.getOut().contains("Unable to start. Circular import of " + config));
	}
}
