/*
 * Tests the generator-backed data source against scripted HTTP answers from a
 * MockRestServiceServer bound to its RestTemplate. Before generating data the source first asks
 * for a copy of its sequence with a lifetime, then requests values from that copy by name. The
 * tests check when the copy is kept and when it is made again after a failed call.
 */
package com.lorlevik.cslm.assetsimulator.datasource.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.springframework.test.web.client.match.MockRestRequestMatchers.method;
import static org.springframework.test.web.client.match.MockRestRequestMatchers.requestTo;
import static org.springframework.test.web.client.response.MockRestResponseCreators.withServerError;
import static org.springframework.test.web.client.response.MockRestResponseCreators.withStatus;
import static org.springframework.test.web.client.response.MockRestResponseCreators.withSuccess;

import com.lorlevik.cslm.assetsimulator.datasource.DataFetchException;

import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.test.web.client.MockRestServiceServer;
import org.springframework.web.client.RestTemplate;

class DataGeneratorDataListSourceTest {
	
	private static final String HOST = "http://localhost:8080";
	
	/**
	 * The mock server answers the expected requests in the order they are declared, and verify
	 * fails if any of them was not made.
	 */
	private final RestTemplate restTemplate = new RestTemplate();
	private final MockRestServiceServer server = MockRestServiceServer.bindTo(restTemplate).build();
	/**
	 * The last constructor argument, 5, shows up as the lifetime parameter of the copy request.
	 */
	private final DataGeneratorDataListSource source = new DataGeneratorDataListSource(
			new DataGeneratorConnectionConfig("localhost:8080", 10, 30, 5), "temp", restTemplate);
	
	/**
	 * The copy answer carries fields beyond the name; only the name is read.
	 */
	private void expectCopy(String copyName) {
		server.expect(requestTo(HOST + "/Sequences/temp/Copy?lifetime=5")).andExpect(method(HttpMethod.POST))
				.andRespond(withStatus(HttpStatus.CREATED).contentType(MediaType.APPLICATION_JSON)
						.body("{\"name\": \"" + copyName + "\", \"type\": \"NormalDistribution\", \"mean\": 1.0}"));
	}
	
	/**
	 * The path is the copy name followed by the number of values asked for.
	 */
	private void expectGenerate(String path, String values) {
		server.expect(requestTo(HOST + "/GenerateData/" + path)).andExpect(method(HttpMethod.POST))
				.andRespond(withSuccess(values, MediaType.APPLICATION_JSON));
	}
	
	/**
	 * The second getData reuses temp-1, so exactly one copy request is made.
	 */
	@Test
	void copiesTheSequenceOnceThenGeneratesFromTheCopy() throws DataFetchException {
		expectCopy("temp-1");
		expectGenerate("temp-1/3", "[1.0, 2.0, 3.0]");
		expectGenerate("temp-1/2", "[4.0, 5.0]");
		assertEquals(Arrays.asList(1.0, 2.0, 3.0), source.getData(3));
		assertEquals(Arrays.asList(4.0, 5.0), source.getData(2));
		server.verify();
	}
	
	/**
	 * A 404 on generating from the copy fails the call and makes the next call request a new copy,
	 * temp-2.
	 */
	@Test
	void makesANewCopyAfterAClientError() throws DataFetchException {
		expectCopy("temp-1");
		server.expect(requestTo(HOST + "/GenerateData/temp-1/2")).andRespond(withStatus(HttpStatus.NOT_FOUND)
				.contentType(MediaType.APPLICATION_JSON).body("{\"message\": \"Sequence with name 'temp-1' not found\"}"));
		expectCopy("temp-2");
		expectGenerate("temp-2/2", "[7.0, 8.0]");
		assertThrows(DataFetchException.class, () -> source.getData(2));
		assertEquals(Arrays.asList(7.0, 8.0), source.getData(2));
		server.verify();
	}
	
	/**
	 * A failed copy request is retried on the next call, while a server error on generating keeps
	 * temp-1 for the call after it.
	 */
	@Test
	void keepsTheCopyAfterAServerErrorAndRetriesAFailedCopy() throws DataFetchException {
		server.expect(requestTo(HOST + "/Sequences/temp/Copy?lifetime=5")).andRespond(withStatus(HttpStatus.NOT_FOUND));
		expectCopy("temp-1");
		server.expect(requestTo(HOST + "/GenerateData/temp-1/2")).andRespond(withServerError());
		expectGenerate("temp-1/2", "[1.0, 2.0]");
		assertThrows(DataFetchException.class, () -> source.getData(2));
		assertThrows(DataFetchException.class, () -> source.getData(2));
		assertEquals(Arrays.asList(1.0, 2.0), source.getData(2));
		server.verify();
	}
}
