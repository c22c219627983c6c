package com.lorlevik.cslm.assetsimulator.datasource.impl;

import com.lorlevik.cslm.assetsimulator.datasource.DataFetchException;
import com.lorlevik.cslm.assetsimulator.datasource.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.client.RestTemplate;

/**
 * A {@link DataSource} backed by a data generator sequence that employs a list buffer
 * to improve performance.
 */
public class BufferedDataGeneratorSequence implements DataSource {

	/** Class logger instance. */
	private static final Logger log = LoggerFactory.getLogger(BufferedDataGeneratorSequence.class);
	
	/** A list manager buffer instance that handles backend fetch and preload data operations. */
	private AsyncBufferingList<Double> buffer;
	
	/**
	 * Creates a new BufferedDataGeneratorSequence instance to fetch data from a sequence
	 * resource produced for the sensor instance.
	 * 
	 * @param config Configuration information for the data generator service.
	 * @param sequenceName The base name of the sequence. This will be used to 
	 *                     request a duplicated sequence that will be used to
	 *                     produce data for the sensor instance.
	 * @param updateIntervalMs The number of milliseconds between data requests, which
	 *                         is the same as the sensor data update interval. This
	 *                         value will be used by the list buffer manager to calculate
	 *                         the data window sizes.
	 */
	public BufferedDataGeneratorSequence(DataGeneratorConnectionConfig config, String sequenceName, int updateIntervalMs) {
		// Each instance has its own list source and RestTemplate, so each one fetches from its own
		// sequence copy.
		DataGeneratorDataListSource listSource = new DataGeneratorDataListSource(config, sequenceName, new RestTemplate());
		// Converts seconds of buffering into item counts at one item per update. For example, 30 s
		// at 500 ms gives 30 * 1000 / 500 = 60. Integer division truncates, and an interval of 0
		// throws ArithmeticException.
		int minBufferSize = config.getDataBufferMinSeconds() * 1000 / updateIntervalMs;
		int maxBufferSize = config.getDataBufferMaxSeconds() * 1000 / updateIntervalMs;
		buffer = new AsyncBufferingList<>(listSource, minBufferSize, maxBufferSize);
	}

	@Override
	public Double getData() {
		
		Double result = null;
		
		try {
			result = buffer.getNext();
		} catch (DataFetchException dfe) {
			// A failed fetch returns null, which the DataSource contract treats as value not
			// available.
			log.debug(dfe.toString());
		} catch (DataBufferingException dbe) {
			log.error(dbe.toString());
		}
		
		return result;
	}
}
