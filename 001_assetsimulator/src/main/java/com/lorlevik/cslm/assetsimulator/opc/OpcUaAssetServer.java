/*
 * Runs an OPC UA server, built with Eclipse Milo, that exposes simulated assets. Setters supply
 * the endpoint settings, and build creates the server and registers an AssetNamespace. bindAsset
 * adds a folder per asset plus a variable node and OpcUaSensor per sensor type. start launches
 * each bound sensor type's timer, then starts the server. Calls must go build, then bindAsset per
 * asset, then start: bindAsset needs the namespace set during build, and start only launches types
 * seen by bindAsset.
 */
package com.lorlevik.cslm.assetsimulator.opc;

import com.google.common.io.Files;
import com.lorlevik.cslm.assetsimulator.datasource.DataSource;
import com.lorlevik.cslm.assetsimulator.datasource.service.DataSourceService;
import com.lorlevik.cslm.assetsimulator.model.Asset;
import com.lorlevik.cslm.assetsimulator.model.AssetType;
import com.lorlevik.cslm.assetsimulator.model.Sensor;
import com.lorlevik.cslm.assetsimulator.model.SensorType;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutionException;

import org.eclipse.milo.opcua.sdk.server.OpcUaServer;
import org.eclipse.milo.opcua.sdk.server.api.config.OpcUaServerConfig;
import org.eclipse.milo.opcua.sdk.server.nodes.UaFolderNode;
import org.eclipse.milo.opcua.sdk.server.nodes.UaVariableNode;
import org.eclipse.milo.opcua.stack.core.UaException;
import org.eclipse.milo.opcua.stack.core.application.DefaultCertificateManager;
import org.eclipse.milo.opcua.stack.core.application.DefaultCertificateValidator;
import org.eclipse.milo.opcua.stack.core.types.builtin.LocalizedText;
import org.eclipse.milo.opcua.stack.core.types.builtin.unsigned.UShort;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OpcUaAssetServer {
	private static final Logger log = LoggerFactory.getLogger(OpcUaAssetServer.class);
	
	private String applicationUri;
	private String host;
	private int port;
	private String serverName;
	private String applicationName;
	
	private OpcUaServer server;
	private AssetNamespace namespace;
	
	/**
	 * Sensor types of all bound assets, so start launches each type's timer once; duplicates
	 * collapse because SensorType equality uses the name.
	 */
	private Set<SensorType> globalSensorTypes;
	
	private DataSourceService dataSourceProvider;
	
	public OpcUaAssetServer(DataSourceService dataSourceProvider) {
		this.dataSourceProvider = dataSourceProvider;
		this.globalSensorTypes = new HashSet<>();
	}
	
	public void build() {
        // Only the anonymous token policy is offered, so clients connect without credentials;
        // strict endpoint URL checking is off, and the certificate validator gets a new temporary
        // directory on each build.
        OpcUaServerConfig serverConfig = OpcUaServerConfig.builder()
                .setApplicationUri(applicationUri)
                .setHostname(host)
                .setBindPort(port)
                .setStrictEndpointUrlsEnabled(false)
                .setCertificateManager(new DefaultCertificateManager())
                .setCertificateValidator(new DefaultCertificateValidator(Files.createTempDir()))
                .setServerName(serverName)
                .setApplicationName(LocalizedText.english(applicationName))
                .setUserTokenPolicies(Arrays.asList(OpcUaServerConfig.USER_TOKEN_POLICY_ANONYMOUS))
                .build();

        server = new OpcUaServer(serverConfig);
        // registerAndAdd hands the new namespace index to createNamespace, which also stores the
        // namespace that bindAsset uses.
        server.getNamespaceManager().registerAndAdd(
        		"urn:ptc:cslm:ps:opc-simulation",
                idx -> createNamespace(server, idx));
	}
	
	private AssetNamespace createNamespace(OpcUaServer server, UShort namespaceIndex) {
		namespace = new AssetNamespace(server, namespaceIndex);
		return namespace;
	}

	
	public Set<Sensor> bindAsset(Asset asset) throws UaException {
		// With shared sensors, data sources are requested by a key built from asset type and
		// sensor type but not asset name, so assets of one type pass the same key.
		boolean sharedData = asset.isSharedSensors();
		
		UaFolderNode assetFolder = namespace.addAsset(asset.getName());
		Set<SensorType> sensorTypes = asset.getAssetType().getSensorTypes();
		Set<Sensor> assetSensors = new HashSet<>(sensorTypes.size());
		
		for (SensorType sensorType : sensorTypes) {
			UaVariableNode uaNode = namespace.addSensor(sensorType.getName(), assetFolder);
			// The Sensor constructor registers this sensor with sensorType, and each update is
			// written into uaNode.
			Sensor sensor = new OpcUaSensor(asset, sensorType,
					getNormalDataSource(sensorType, asset.getAssetType(), sharedData),
					getAnomalyDataSource(sensorType, asset.getAssetType(), sharedData), uaNode);
			assetSensors.add(sensor);
			
			// Re-adding a type already present changes nothing, so a type used by many assets
			// starts once.
			globalSensorTypes.add(sensorType);
		}
		
		log.debug("Bound asset " + asset.getName());
		
		return assetSensors;
	}
	
	private DataSource getNormalDataSource(SensorType sensorType, AssetType assetType, boolean sharedData) {
		return getDataSource(sensorType.getNormalSequenceName(), sensorType, assetType, sharedData, false);
	}
	
	private DataSource getAnomalyDataSource(SensorType sensorType, AssetType assetType, boolean sharedData) {
		return getDataSource(sensorType.getAnomalySequenceName(), sensorType, assetType, sharedData, true);
	}
	
	private DataSource getDataSource(String sequenceName, SensorType sensorType, AssetType assetType, boolean sharedData, boolean anomalous) {
		int updateInterval = sensorType.getUpdateIntervalMs();
		
		String keySuffix = anomalous ? "Anomalous" : "Normal";
		// For asset type Pump, sensor type Temp and an anomaly source, the key is
		// "Pump.Temp:Anomalous".
		String key = String.format("%s.%s:%s", assetType.getName(), sensorType.getName(), keySuffix);
		// Shared sources also receive the sensor type and key; per-sensor sources get only the
		// sequence name and interval.
		return sharedData
				? dataSourceProvider.getSharedDataSource(sequenceName, updateInterval, sensorType, key)
				: dataSourceProvider.getDataSource(sequenceName, updateInterval);
	}
	
	public void start() throws ExecutionException, InterruptedException {
		for (SensorType sensorType : globalSensorTypes) {
			// Each timer fires its first update immediately, before server startup completes.
			sensorType.start();
		}
		
		// get blocks until startup finishes and rethrows a startup failure as ExecutionException.
		server.startup().get();
	}
	
	
	public String getApplicationUri() {
		return applicationUri;
	}
	
	public void setApplicationUri(String applicationUri) {
		this.applicationUri = applicationUri;
	}
	
	public String getHost() {
		return host;
	}
	
	public void setHost(String host) {
		this.host = host;
	}
	
	public int getPort() {
		return port;
	}
	
	public void setPort(int port) {
		this.port = port;
	}
	
	public String getServerName() {
		return serverName;
	}
	
	public void setServerName(String serverName) {
		this.serverName = serverName;
	}
	
	public String getApplicationName() {
		return applicationName;
	}
	
	public void setApplicationName(String applicationName) {
		this.applicationName = applicationName;
	}
}
