package com.lorlevik.cslm.datagenerator.sequence.validation;

import com.lorlevik.cslm.datagenerator.sequence.Sequence;

import org.springframework.stereotype.Component;
import org.springframework.validation.Errors;

/**
 * Used to validate the name of any {@link Sequence} before saving.<p>
 * @see {@link FixedSequenceValidator}
 */
@Component
public class CopiedSequenceValidator extends AbstractSequenceValidator<Sequence> {
	
	@Override
	public Class<Sequence> getSupportedSequenceClass() {
		// Supports every sequence type, so only the name is checked here. This validator also runs
		// on every component of a composite.
		return Sequence.class;
	}

    @Override
	public void validate(Object object, Errors errors) {
	    Sequence seq = (Sequence)object;		
		validateName(seq, errors);
	}
}
