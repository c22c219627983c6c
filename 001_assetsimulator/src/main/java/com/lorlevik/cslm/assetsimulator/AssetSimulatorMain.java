/*
 * Starts the simulator as a Spring Boot application and, once the context is up, builds and starts
 * an OPC UA server from a JSON configuration file. The run step reads the file named by the
 * simulator.config property, hands it to the configuration service, copies the OPC settings onto
 * the server and builds it. Only after the build does it bind each configured asset to the server
 * and register the returned sensors with the asset service. The server starts last, so it never
 * starts with a partial asset set; any configuration, I/O, OPC or registration failure is logged
 * and the application context is shut down.
 */
package com.lorlevik.cslm.assetsimulator;

import com.lorlevik.cslm.assetsimulator.config.ConfigurationException;
import com.lorlevik.cslm.assetsimulator.config.ConfigurationService;
import com.lorlevik.cslm.assetsimulator.config.ConfigurationUtils;
import com.lorlevik.cslm.assetsimulator.datasource.service.DataSourceService;
import com.lorlevik.cslm.assetsimulator.model.Asset;
import com.lorlevik.cslm.assetsimulator.model.Sensor;
import com.lorlevik.cslm.assetsimulator.opc.OpcUaAssetServer;
import com.lorlevik.cslm.assetsimulator.service.AssetRegistrationException;
import com.lorlevik.cslm.assetsimulator.service.AssetService;

import java.io.IOException;
import java.util.Set;
import java.util.concurrent.ExecutionException;

import org.eclipse.milo.opcua.stack.core.UaException;
import org.json.simple.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.CommandLineRunner;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.ApplicationContext;

import springfox.documentation.swagger2.annotations.EnableSwagger2;

@SpringBootApplication
@EnableSwagger2
public class AssetSimulatorMain implements CommandLineRunner {

	private static final Logger log = LoggerFactory.getLogger(AssetSimulatorMain.class);

	@Autowired
	private DataSourceService dataSourceService;

	@Autowired
	private AssetService assetService;

	@Autowired
	private ConfigurationService configurationService;

	@Autowired
	private ApplicationContext applicationContext;

	/**
	 * Path of the JSON configuration file, resolved from the simulator.config property; startup
	 * fails if the property is not set.
	 */
	@Value("${simulator.config}")
	private String configFile;

	public static void main(String[] args) {
		SpringApplication.run(AssetSimulatorMain.class, args);
	}

	@Override
	public void run(String... args) throws InterruptedException, ExecutionException {
		// The server shares the data source service with the rest of the application, so the
		// values it serves come from the same source.
		OpcUaAssetServer server = new OpcUaAssetServer(dataSourceService);
		try {
			JSONObject jsonFile = ConfigurationUtils.readConfigFile(configFile);
			// The service must be initialized before any of its getters below are used.
			configurationService.initialize(jsonFile);

			server.setApplicationName(configurationService.getOpcApplicationName());
			server.setApplicationUri(configurationService.getOpcApplicationUri());
			server.setHost(configurationService.getOpcHostname());
			server.setPort(configurationService.getOpcBindPort());
			server.setServerName(configurationService.getOpcServerName());
			// The build has to come after every setter, because the server is configured from
			// these values.
			server.build();

			Set<Asset> assets = configurationService.getAssets();
			for (Asset asset : assets) {
				// Binding happens on the built server, and the sensors it returns are what the
				// asset service records for this asset.
				Set<Sensor> assetSensors = server.bindAsset(asset);
				assetService.registerAsset(asset, assetSensors);
			}

			server.start();

		} catch (ConfigurationException | IOException | UaException | AssetRegistrationException e) {
			log.error("Unable to start. " + e.getMessage());
			// The exception is not rethrown; the message is logged and the Spring context is
			// closed instead.
			SpringApplication.exit(applicationContext);
		}

	}
}
