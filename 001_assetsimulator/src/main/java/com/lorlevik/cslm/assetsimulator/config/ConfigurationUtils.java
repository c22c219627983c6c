/*
 * Static helpers for the configuration loader: reading a UTF-8 JSON file whose top level must be
 * an object, and copying a set with one added element.
 */
package com.lorlevik.cslm.assetsimulator.config;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public class ConfigurationUtils {

	/**
	 * IO and parse errors are rewrapped as ConfigurationException naming the file. The reader is
	 * closed in finally on every path where it was opened.
	 */
	public static JSONObject readConfigFile(String file) throws IOException, ConfigurationException {
		InputStreamReader isr = null;
		try {
			JSONParser parser = new JSONParser();
			FileInputStream fis = new FileInputStream(file);
			isr = new InputStreamReader(fis, StandardCharsets.UTF_8);
			return (JSONObject)parser.parse(isr);
		}
		catch (IOException | ParseException e) {
			throw new ConfigurationException("Error reading " + file + ": " + e.getMessage());
		}
		finally {
			if (isr != null) {
				isr.close();
			}
		}
	}
	
	/**
	 * Returns a new HashSet, leaving the caller's set unchanged, so each import branch extends its
	 * own path.
	 */
	public static <T> Set<T> newHashSet(Set<T> set, T toAdd) {
		Set<T> result = new HashSet<>(set);
		result.add(toAdd);
		return result;
	}
}
