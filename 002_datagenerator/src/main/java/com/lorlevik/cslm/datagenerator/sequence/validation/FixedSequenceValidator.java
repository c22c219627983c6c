/*
 * Validates a fixed sequence's name and the size of its value list.
 */
package com.lorlevik.cslm.datagenerator.sequence.validation;

import com.lorlevik.cslm.datagenerator.sequence.FixedSequence;

import org.springframework.stereotype.Component;
import org.springframework.validation.Errors;

/**
 * <P>Used to validate all {@link FixedSequence}s before saving.
 * <P>A fixed sequence may contain at most MAX_LENGTH = 1,000,000 values.
 */
@Component
public class FixedSequenceValidator extends AbstractSequenceValidator<FixedSequence> {

    /**
     * This is the upper bound on the number of values, and it also appears in the
     * SEQUENCE_TOO_LONG message text.
     */
    public static final int MAX_LENGTH = 1000000;

    @Override
    public Class<FixedSequence> getSupportedSequenceClass() {
        return FixedSequence.class;
    }

    @Override
    public void validate(Object object, Errors errors) {
        FixedSequence seq = (FixedSequence) object;       
        validateName(seq, errors);
        validateValues(seq, errors);
    }
    
    private void validateValues(FixedSequence seq, Errors errors){
        // A null or empty list gets NO_SEQUENCE_VALUES. Otherwise only the size is checked, so
        // exactly 1,000,000 values pass and 1,000,001 are rejected. The values themselves are
        // never inspected.
        if(seq.getValues() != null && !seq.getValues().isEmpty()){
            if(seq.getValues().size() > MAX_LENGTH){           
                errors.rejectValue("values", ValidationMessage.SEQUENCE_TOO_LONG.name());
            }
        }else{
            errors.rejectValue("values", ValidationMessage.NO_SEQUENCE_VALUES.name());
        }
    }
}
