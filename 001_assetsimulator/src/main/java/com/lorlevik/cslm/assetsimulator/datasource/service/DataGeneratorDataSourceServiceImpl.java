/*
 * Builds sensor data sources from the current configuration: a plain request gets its own buffered
 * generator sequence, while shared requests reuse one source per key, registered with the sensor
 * type when first created.
 */
package com.lorlevik.cslm.assetsimulator.datasource.service;

import com.lorlevik.cslm.assetsimulator.config.ConfigurationService;
import com.lorlevik.cslm.assetsimulator.datasource.DataSource;
import com.lorlevik.cslm.assetsimulator.datasource.impl.BufferedDataGeneratorSequence;
import com.lorlevik.cslm.assetsimulator.datasource.impl.DataGeneratorConnectionConfig;
import com.lorlevik.cslm.assetsimulator.datasource.impl.SynchronousSharedDataSource;
import com.lorlevik.cslm.assetsimulator.model.SensorType;

import java.util.HashMap;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("dataSourceService")
public class DataGeneratorDataSourceServiceImpl implements DataSourceService {

	@Autowired
	private ConfigurationService configurationService;

	/**
	 * Keyed by the caller's key, not by id; entries are never removed, so a key keeps its first
	 * source and the id and interval given with it.
	 */
	private Map<String, DataSource> sharedSources = new HashMap<>();

	@Override
	public DataSource getDataSource(Object id, Integer updateIntervalMs) {
		// The config is rebuilt on every call, so configuration changes reach only sources created
		// afterwards.
		DataGeneratorConnectionConfig config = new DataGeneratorConnectionConfig(
				configurationService.getDataGeneratorLocation(),
				configurationService.getDataBufferMinSeconds(),
				configurationService.getDataBufferMaxSeconds(),
				configurationService.getSequenceLifetimeHours());
		// The id's string form is the name of the sequence that the new source copies.
		return new BufferedDataGeneratorSequence(config, id.toString(), updateIntervalMs);
	}

	@Override
	public DataSource getSharedDataSource(Object id, Integer updateIntervalMs, SensorType sensorType, String key) {
		// For a key seen before, the id, interval and sensorType passed now are ignored and the
		// existing source is returned.
		if (!sharedSources.containsKey(key)) {
			DataSource masterSource = getDataSource(id, updateIntervalMs);
			SynchronousSharedDataSource sharedSource = new SynchronousSharedDataSource(masterSource);
			sharedSources.put(key, sharedSource);
			// Runs only when the source is first created, so a sensor type is never given the same
			// shared source twice.
			sensorType.addSharedDataSource(sharedSource);
		}
		return sharedSources.get(key);
	}
}
