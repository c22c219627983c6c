package com.lorlevik.cslm.assetsimulator;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Test helper: answers the two data generator calls the simulator makes, on a free local port.
 * Copy number k of sequence "normal" yields the constant value k, of "anomaly" 1000 + k, so a test
 * can tell which copy and which sequence a sensor value came from.
 */
class FakeDataGenerator {
	private final HttpServer server;
	private final AtomicInteger copies = new AtomicInteger();
	
	FakeDataGenerator() throws IOException {
		server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/Sequences/", exchange -> {
			String source = exchange.getRequestURI().getPath().split("/")[2];
			respond(exchange, 201, "{\"name\":\"" + source + "-" + copies.incrementAndGet() + "\",\"type\":\"Test\"}");
		});
		server.createContext("/GenerateData/", exchange -> {
			String[] path = exchange.getRequestURI().getPath().split("/");
			String[] copy = path[2].split("-");
			double value = Integer.parseInt(copy[1]) + (copy[0].equals("anomaly") ? 1000 : 0);
			int count = Integer.parseInt(path[3]);
			respond(exchange, 200, "[" + String.join(",", Collections.nCopies(count, String.valueOf(value))) + "]");
		});
		server.start();
	}
	
	String getLocation() {
		return "localhost:" + server.getAddress().getPort();
	}
	
	private static void respond(HttpExchange exchange, int status, String json) throws IOException {
		byte[] body = json.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().add("Content-Type", "application/json");
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
