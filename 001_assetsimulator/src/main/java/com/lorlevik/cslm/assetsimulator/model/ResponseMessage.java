package com.lorlevik.cslm.assetsimulator.model;

/**
 * The JSON body of the REST answers: {"message": "..."}.
 */
public class ResponseMessage {
	private final String message;
	
	public ResponseMessage(String message) {
		this.message = message;
	}
	
	public String getMessage() {
		return message;
	}
}
