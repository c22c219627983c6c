/*
 * Defines the validation error codes and their readable texts. Validators record a constant's name
 * as the error code, and getErrorMessages turns the recorded codes back into texts.
 */
package com.lorlevik.cslm.datagenerator.sequence.validation;

import java.util.ArrayList;
import java.util.List;

import org.springframework.validation.Errors;
import org.springframework.validation.ObjectError;

public enum ValidationMessage {

    NAME_NOT_SPECIFIED ("name must be specified"),
    NAME_TOO_LONG ("name must be 100 characters or less"),
    NAME_NOT_UNIQUE ("name must be unique"),
    STANDARD_DEV_NEGATIVE("deviation must be non-negative"),
    MAX_LESS_THAN_MIN("maximum must be greater than or equal to minimum"),
    WAVELENGTH_NON_POSITIVE("wavelength must be positive"),
    AMPLITUDE_NEGATIVE("amplitude must be non-negative"),
    NO_SEQUENCE_VALUES("Sequence must contain at least one value"),
    /**
     * The limit is concatenated in when the enum is initialized, so this text reads "at most
     * 1000000 values".
     */
    SEQUENCE_TOO_LONG("Sequence must contain at most "+ FixedSequenceValidator.MAX_LENGTH + " values"),
    COMPONENTS_NOT_SPECIFIED("components must be specified"),
    TRANS_PROB_MORE_THAN_ONE("Transition Probability can not be more than 1"),
    TRANS_PROB_NEGATIVE("Transition Probability must be non-negative"),
    COMPONENTS_INTERVALS_NOT_SAME_SIZE("number of components must be same as number of intervals"),
    INTERVALS_NOT_SPECIFIED("intervals must be specified"),
    INTERVALS_NEGATIVE("intervals must be greater than zero");

    private final String message;

    private ValidationMessage(String text) {
        this.message = text;
    }

    /**
     * Returning the message rather than the constant name is what makes getErrorMessages produce
     * readable texts.
     */
    @Override
    public String toString() {
        return message;
    }

    public static List<String> getErrorMessages(Errors errors){
        List<String> errorMessages = new ArrayList<>();
        for(ObjectError error: errors.getAllErrors()){
            // Each error code must be a constant name of this enum, as the validators record it
            // through name(). Any other code makes valueOf throw IllegalArgumentException. The
            // messages keep the order that getAllErrors returns.
            errorMessages.add(valueOf(error.getCode()).toString());
        }
        return errorMessages;
    }
}
