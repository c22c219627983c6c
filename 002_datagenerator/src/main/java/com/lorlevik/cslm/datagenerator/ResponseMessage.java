package com.lorlevik.cslm.datagenerator;

/**
 * The JSON body of error and status answers: {"message": "..."}.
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
