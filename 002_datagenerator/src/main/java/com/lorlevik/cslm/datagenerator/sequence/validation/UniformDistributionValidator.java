/*
 * Validates a uniform distribution's name and checks that its bounds are in order.
 */
package com.lorlevik.cslm.datagenerator.sequence.validation;

import com.lorlevik.cslm.datagenerator.sequence.UniformDistribution;

import org.springframework.stereotype.Component;
import org.springframework.validation.Errors;

/**
 * Used to validate all {@link UniformDistribution}s before saving.<p>
 * @see {@link FixedSequenceValidator}
 */
@Component
public class UniformDistributionValidator extends AbstractSequenceValidator<UniformDistribution> {
	
	@Override
	public Class<UniformDistribution> getSupportedSequenceClass() {
		return UniformDistribution.class;
	}

	@Override
	public void validate(Object object, Errors errors) {
	    UniformDistribution seq = (UniformDistribution)object;		
		validateName(seq, errors);
		validateMaximum(seq, errors);
	}
	
	private void validateMaximum(UniformDistribution seq, Errors errors){
	    // Equal bounds pass: minimum 2.0 with maximum 2.0 is accepted, while maximum 1.0 with
	    // minimum 2.0 is rejected on the maximum field. The Double getters are unboxed for this
	    // comparison.
	    if(seq.getMaximum() < seq.getMinimum()){           
            errors.rejectValue("maximum", ValidationMessage.MAX_LESS_THAN_MIN.name());
        }
	}
}
