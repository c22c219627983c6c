package com.lorlevik.cslm.assetsimulator.service;

/**
 * Exception class for errors that occur during asset registration
 */
public class AssetRegistrationException extends Exception {
    /**
     * The exception is Serializable, so a fixed id keeps serialized instances readable after
     * compatible class changes.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Create a generic <code>AssetRegistrationException</code>
     */
    public AssetRegistrationException() {}
    
    /**
     * Create an <code>AssetRegistrationException</code> for the specified error message
     * 
     * @param errorMessage The error message
     */
    public AssetRegistrationException(String errorMessage) {
        super(errorMessage);
    }
}
