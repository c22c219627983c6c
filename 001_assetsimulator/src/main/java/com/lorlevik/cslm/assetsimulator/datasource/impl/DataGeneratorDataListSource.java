package com.lorlevik.cslm.assetsimulator.datasource.impl;

import com.lorlevik.cslm.assetsimulator.datasource.DataFetchException;
import com.lorlevik.cslm.assetsimulator.datasource.DataListSource;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Arrays;
import java.util.List;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;

/**
 * <p>An implementation of {@link DataListSource} that fetches lists of Double data points
 * from a remote Data Generator service.</p>
 * 
 * <p>Each instance of this class creates a copy of an original sequence, whose name is
 * provided when the instance is created, and generates its data points from that copy.
 * This way several instances can run without regard to each other.</p>
 * 
 * <p>The following paths are used on the data generator service:</p>
 * 
 * <ul>
 *  <li>Copy sequence: /Sequences/{sequenceName}/Copy?lifetime={hours}</li>
 *  <li>Generate data: /GenerateData/{copySequenceName}/{number of data points}</li>
 * </ul> 
 * 
 */
public class DataGeneratorDataListSource implements DataListSource<Double> {
	
	/** Class logger instance. */
	private static final Logger log = LoggerFactory.getLogger(DataGeneratorDataListSource.class);
	
	private DataGeneratorConnectionConfig config;
	
	private String generateDataPath;
	
	private String copySequencePath;
	
	private String originalSequenceName;
	
	private String copySequenceName;
	
	/**
	 * False until a copy exists, and set back to false after a client error on generate. That
	 * forces a new copy on the next getData call.
	 */
	private boolean copySuccessful;
	
	/** Handles communication with the web service. */
	private RestTemplate restTemplate;
	
	/**
	 * Creates a new DataGeneratorDataListSource instance to fetch data from a sequence
	 * resource produced for the sensor instance.
	 * 
	 * @param config Configuration information for the data generator service.
	 * @param sequenceName The base name of the sequence. This will be used to 
	 *                     request a duplicated sequence that will be used to
	 *                     produce data for the sensor instance.
	 * @param restTemplate The RestTemplate that communicates with the data generator service.
	 */
	public DataGeneratorDataListSource(DataGeneratorConnectionConfig config, String sequenceName, RestTemplate restTemplate) {
		this.config = config;
		this.originalSequenceName = sequenceName;
		// The sequence name is inserted as is. createUri's multi-argument URI constructor quotes
		// any illegal path characters.
		this.copySequencePath = "/Sequences/" + this.originalSequenceName + "/Copy";
		this.copySuccessful = false;
		this.restTemplate = restTemplate;
		
		log.debug("Sourcing data sequence from " + config.getDataGeneratorLocation());
	}
	
	/**
	 * Requests a copy of the original sequence from the data generator service.
	 * 
	 * @throws DataFetchException when some web services problem occurs or a problem is found with some data provided by the data generator service.
	 */
	private void createSequenceCopy() throws DataFetchException {
		URI uri = createUri(this.copySequencePath, "lifetime=" + config.getSequenceLifetimeHours());
		
		try {
			SequenceData sequenceData = this.restTemplate.postForObject(uri, null, SequenceData.class);
			this.copySequenceName = sequenceData.getName();
		} catch (HttpClientErrorException hcee) {
			log.error(uri + " returned " + getError(hcee));
			throw new DataFetchException(hcee);
		} catch (RestClientException rce) {
			log.error(uri + " did not return an HTTP response: " + rce.getMessage());
			throw new DataFetchException(rce);
		}

		// Set only after the copy name was stored, so a failed copy leaves the flag false and the
		// next getData retries the copy.
		this.copySuccessful = true;
	}
	
	/**
	 * Generates a list of Double data points to update the sensor's last data
	 * point.
	 * 
	 * <p>If the data generator service answers with a client error, the sequence copy is
	 * requested again on the next call.</p>
	 * 
	 * @param size The number of data points to request. There is no guarantee
	 *        that this number of data points will always be fetched.
	 * @return The list of generated data points.
	 * @throws DataFetchException when some web services problem occurs or a problem is found with some data provided by the data generator service.
	 */
	@Override
	public List<Double> getData(int size) throws DataFetchException {
		Double[] responseData;
		
		if (!this.copySuccessful) {
			this.createSequenceCopy();
			// The path is rebuilt only together with a new copy, and between copies only the size
			// changes. For example, size 30 gives "/GenerateData/" + copy name + "/30".
			generateDataPath = "/GenerateData/" + this.copySequenceName + "/";
		}
		
		URI uri = createUri(generateDataPath + size, null);
		
		try {
			responseData = this.restTemplate.postForObject(uri, null, Double[].class);
			log.debug("Fetched " + responseData.length + " data points from " + uri);
			return Arrays.asList(responseData);
		} catch (HttpClientErrorException hcee) {
			log.info(uri + " returned " + getError(hcee));
			// Only a 4xx answer discards the copy, so the next call requests a new one.
			this.copySuccessful = false;
			throw new DataFetchException(hcee);
		} catch (RestClientException rce) {
			log.error(uri + " did not return an HTTP response: " + rce.getMessage());
			throw new DataFetchException(rce);
		}
	}
	
	/**
	 * Creates a fully constructed encoded URI instance for a web service call.
	 * 
	 * @param path The URI path, for example /GenerateData/{copySequenceName}/30.
	 * @param params The query parameters to add to the path.
	 * @return The fully constructed URI.
	 * @throws DataFetchException if the URI cannot be constructed.
	 */
	private URI createUri(String path, String params) throws DataFetchException {
		URI result;
		try {
			// The scheme is always http. The multi-argument constructor percent-encodes illegal
			// characters in path and query, and a null params adds no query part.
			result = new URI("http", this.config.getDataGeneratorLocation(), path, params, null);
		} catch (URISyntaxException ue) {
			throw new DataFetchException(ue);
		}
		
		return result;
	}
	
	/**
	 * Parses the response body from an HttpClientErrorException into a more human-readable format.
	 * If the response parses successfully and contains a "message" key, returns the value from that key;
	 * otherwise return the response body as-is. This is not expected to be very robust.
	 * 
	 * @param hcee The exception whose response body text we are parsing
	 * @return The parsed response text including the status code, if possible.
	 */
	private String getError(HttpClientErrorException hcee) {
		try {
			JSONParser parser = new JSONParser();
			// A JSON body that is not an object fails the cast and falls through to the raw body
			// below.
			JSONObject object = (JSONObject) parser.parse(hcee.getResponseBodyAsString());
			if (object.containsKey("message")) {
				return hcee.getRawStatusCode() + ": " + object.get("message");
			}
		} catch (RuntimeException | ParseException e) {
			// Not a JSON error body; fall back to the raw body below
		}
		
		log.warn("Unexpected response: " + hcee.getResponseBodyAsString());
		
		return hcee.getRawStatusCode() + ": " + hcee.getResponseBodyAsString();
	}
}
