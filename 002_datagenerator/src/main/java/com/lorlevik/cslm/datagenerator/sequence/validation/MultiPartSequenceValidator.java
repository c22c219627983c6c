/*
 * Validates a multi-part sequence's name, its components, its intervals, and that there is one
 * interval per component. Each check records its own errors, so a sequence missing both lists gets
 * a separate error for each.
 */
package com.lorlevik.cslm.datagenerator.sequence.validation;

import com.lorlevik.cslm.datagenerator.sequence.MultiPartSequence;

import org.springframework.stereotype.Component;
import org.springframework.validation.Errors;

/**
 * Used to validate all {@link MultiPartSequence}s before saving.<p>
 * @see {@link FixedSequenceValidator}
 */
@Component
public class MultiPartSequenceValidator extends AbstractCompositeSequenceValidator<MultiPartSequence> {
	
	@Override
	public Class<MultiPartSequence> getSupportedSequenceClass() {
		return MultiPartSequence.class;
	}

	@Override
	public void validate(Object object, Errors errors) {
	    MultiPartSequence seq = (MultiPartSequence)object;		
		validateName(seq, errors);
		validateComponents(seq, errors);
		validateIntervals(seq, errors);
		validateComponentsAndIntervalsSize(seq, errors);
	}
	
	protected void validateIntervals(MultiPartSequence seq, Errors errors) {
	    if(seq.getIntervals() != null && !seq.getIntervals().isEmpty()){
            // One error is added for each non-positive entry. For example, intervals [5, 0, -2]
            // record two INTERVALS_NEGATIVE errors, and [5, 3] record none.
            seq.getIntervals().stream().filter(n -> n <= 0).forEach(n ->
                errors.rejectValue("intervals", ValidationMessage.INTERVALS_NEGATIVE.name())
            );
        }else{
            errors.rejectValue("intervals", ValidationMessage.INTERVALS_NOT_SPECIFIED.name());
        }
	}
	
	/**
	 * The sizes are compared only when both lists are present and non-empty, since the missing
	 * cases are reported above. For example, three components with two intervals give one error on
	 * components.
	 */
	protected void validateComponentsAndIntervalsSize(MultiPartSequence seq, Errors errors) {
	    if(seq.getComponents() != null && !seq.getComponents().isEmpty()){
            if(seq.getIntervals() != null && !seq.getIntervals().isEmpty()){
                if(seq.getComponents().size() != seq.getIntervals().size()){
                    errors.rejectValue("components", ValidationMessage.COMPONENTS_INTERVALS_NOT_SAME_SIZE.name());
                }
            }
        }
	}

}
