package com.lorlevik.cslm.datagenerator.sequence.validation;

import com.lorlevik.cslm.datagenerator.sequence.Sequence;

import org.springframework.validation.Errors;
import org.springframework.validation.Validator;

/**
 * Custom sequence validators take care of validating individual types of sequences.<p>
 * Every {@link SequenceValidator} handles one single type of {@link Sequence}, e.g.
 * {@link FixedSequenceValidator} handles  {@link FixedSequence}s independently from every other type of sequence.<p>
 * A {@link SequenceValidator} accepts a sequence of its specified type via the 
 * {@link SequenceValidator#validateSequence(Sequence)} method.<p>
 * The returned {@link Errors} produced will contain an empty list of errors if the passed sequence is valid; They will contain
 * a non-empty list otherwise.<p>
 * The type of sequence can be fetched from the {@link SequenceValidator#getSupportedSequenceClass()} method.<p>
 * <h3>The problem of Composite/Components Validation</h3> While the validation of individual types of sequences is done independently from every
 * other type of sequence validation, the same cannot be said about composite sequences like {@link MultiPartSequence},
 * {@link AdditiveSequence}.<br>
 * These types of sequences have components that are other sequences, thereby making the validation process recursive
 * in nature.<p>
 * A special validators called {@link AbstractCompositeSequenceValidator} is created for handling this recursive nature of
 * validating composite sequences.<br>
 * When such a validator is used to validate a composite sequence (be it {@link AdditiveSequence},
 * {@link MultiPartSequence} ), it validates the components (sequences themselves) by using their corresponding
 * {@link SequenceValidator}.
 *
 */
public interface SequenceValidator<T extends Sequence> extends Validator {
		
	/**
	 * Validates a given sequence and returns the resulting {@link Errors} after the validation.<p>
	 * The returned {@link Errors} produced will contain an empty list if the passed sequence is valid; It will contain
	 * a non-empty list otherwise.
	 * 
	 * @param sequence
	 *            sequence object to be validated
	 * 
     * @return the resulting {@link Errors} after the validation.
     * If the passed sequence is valid, the returned list will be empty.
     * @see {@link AbstractCompositeSequenceValidator}
	 */
	public Errors validateSequence(T sequence);

	/**
	 * Gets the supported sequence class for the respective sequence validator
	 * 
	 * @return supported sequence class.
	 */
	public Class<T> getSupportedSequenceClass();
}
