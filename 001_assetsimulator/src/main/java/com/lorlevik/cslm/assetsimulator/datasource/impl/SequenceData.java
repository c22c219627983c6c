package com.lorlevik.cslm.assetsimulator.datasource.impl;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The part of a data generator sequence that the simulator reads: the name of a new copy.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SequenceData {
	private String name;
	
	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}
}
