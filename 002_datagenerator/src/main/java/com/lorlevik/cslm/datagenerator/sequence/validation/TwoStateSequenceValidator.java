/*
 * Validates a two-state sequence's name and both transition probabilities, then checks that it has
 * exactly two components before validating each one. The probability checks run first, so their
 * errors are recorded before any component errors.
 */
package com.lorlevik.cslm.datagenerator.sequence.validation;

import com.lorlevik.cslm.datagenerator.sequence.TwoStateSequence;

import org.springframework.stereotype.Component;
import org.springframework.validation.Errors;

/**
 * Used to validate all {@link TwoStateSequence}s before saving.<p>
 * @see {@link FixedSequenceValidator}
 */
@Component
public class TwoStateSequenceValidator extends AbstractCompositeSequenceValidator<TwoStateSequence> {
	
	@Override
	public Class<TwoStateSequence> getSupportedSequenceClass() {
		return TwoStateSequence.class;
	}

	@Override
	public void validate(Object object, Errors errors) {
	    TwoStateSequence seq = (TwoStateSequence)object;		
		validateName(seq, errors);
		validateTransitionProbability(seq, errors);
		validateComponents(seq, errors);
	}
	
	private void validateTransitionProbability(TwoStateSequence seq, Errors errors){
	    // Each probability must lie in the closed range [0, 1]. The else-if allows at most one
	    // error per probability: for example, 1.5 gets TRANS_PROB_MORE_THAN_ONE and -0.1 gets
	    // TRANS_PROB_NEGATIVE.
	    if(seq.getState1To2TransitionProbability() > 1){
	        errors.rejectValue("state1To2TransitionProbability", ValidationMessage.TRANS_PROB_MORE_THAN_ONE.name());
        }else if (seq.getState1To2TransitionProbability() < 0){
            errors.rejectValue("state1To2TransitionProbability", ValidationMessage.TRANS_PROB_NEGATIVE.name());
        }
        
        if(seq.getState2To1TransitionProbability() > 1){
            errors.rejectValue("state2To1TransitionProbability", ValidationMessage.TRANS_PROB_MORE_THAN_ONE.name());
        }else if (seq.getState2To1TransitionProbability() < 0){
            errors.rejectValue("state2To1TransitionProbability", ValidationMessage.TRANS_PROB_NEGATIVE.name());
        }        
	}

    @Override
    protected void validateComponents(TwoStateSequence seq, Errors errors) {
        // Exactly two components are required, and both getSequence1 and getSequence2 must be
        // non-null. Three components, or two with either of these null, get
        // COMPONENTS_NOT_SPECIFIED and skip the parent's per-component validation.
        if(seq.getComponents().size() != 2 || (seq.getSequence1() ==null || seq.getSequence2() == null)){
            errors.rejectValue("components", ValidationMessage.COMPONENTS_NOT_SPECIFIED.name());
        } else {
            super.validateComponents(seq, errors);
        }   
    }
}
