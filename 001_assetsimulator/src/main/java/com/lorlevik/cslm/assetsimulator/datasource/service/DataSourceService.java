/*
 * Supplies data sources for sensors, either a separate one per request or one shared by every
 * request with the same key.
 */
package com.lorlevik.cslm.assetsimulator.datasource.service;

import com.lorlevik.cslm.assetsimulator.datasource.DataSource;
import com.lorlevik.cslm.assetsimulator.model.SensorType;

public interface DataSourceService {
	public DataSource getDataSource(Object id, Integer updateIntervalMs);
	public DataSource getSharedDataSource(Object id, Integer updateIntervalMs, SensorType sensorType, String key);
}
