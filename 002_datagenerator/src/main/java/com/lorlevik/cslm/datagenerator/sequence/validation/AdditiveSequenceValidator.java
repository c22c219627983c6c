/*
 * Validates an additive sequence by checking its name and then each component through the shared
 * composite logic. Errors for the sequence's own name are therefore recorded before any component
 * errors.
 */
package com.lorlevik.cslm.datagenerator.sequence.validation;

import com.lorlevik.cslm.datagenerator.sequence.AdditiveSequence;

import org.springframework.stereotype.Component;
import org.springframework.validation.Errors;

/**
 * Used to validate all {@link AdditiveSequence}s before saving.<p>
 * @see {@link FixedSequenceValidator}
 */
@Component
public class AdditiveSequenceValidator extends AbstractCompositeSequenceValidator<AdditiveSequence> {
	
	@Override
	public Class<AdditiveSequence> getSupportedSequenceClass() {
		return AdditiveSequence.class;
	}

	@Override
	public void validate(Object object, Errors errors) {
	    AdditiveSequence seq = (AdditiveSequence)object;		
		validateName(seq, errors);
		validateComponents(seq, errors);
	}
}
