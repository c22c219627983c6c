/*
 * Validates a normal distribution's name and standard deviation.
 */
package com.lorlevik.cslm.datagenerator.sequence.validation;

import com.lorlevik.cslm.datagenerator.sequence.NormalDistribution;

import org.springframework.stereotype.Component;
import org.springframework.validation.Errors;

/**
 * Used to validate all {@link NormalDistribution}s before saving.<p>
 * @see {@link FixedSequenceValidator}
 */
@Component
public class NormalDistributionValidator extends AbstractSequenceValidator<NormalDistribution> {
	
	@Override
	public Class<NormalDistribution> getSupportedSequenceClass() {
		return NormalDistribution.class;
	}

	@Override
	public void validate(Object object, Errors errors) {
	    NormalDistribution seq = (NormalDistribution)object;		
		validateName(seq, errors);
		// The name check and the deviation check are independent, so one sequence can collect
		// errors from both.
		validateStandardDeviation(seq, errors);
	}
	
	private void validateStandardDeviation(NormalDistribution seq, Errors errors){
	    // Only a strictly negative deviation is rejected, so a deviation of 0.0 passes.
	    if(seq.getDeviation() < 0.0){           
            errors.rejectValue("deviation", ValidationMessage.STANDARD_DEV_NEGATIVE.name());
        }
	}
}
