package com.lorlevik.cslm.assetsimulator.config;

/**
 * A configuration file that cannot be read, or whose content is incomplete or contradictory.
 */
public class ConfigurationException extends Exception {
	private static final long serialVersionUID = 1L;
	
	public ConfigurationException(String message) {
		super(message);
	}
}
