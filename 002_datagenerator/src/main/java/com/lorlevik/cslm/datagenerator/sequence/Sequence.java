package com.lorlevik.cslm.datagenerator.sequence;

import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.springframework.data.annotation.Id;

/**
 * The Sequence interface represents the functionality that a finite or infinite
 * sequence of elements should have, such as an attribute of an asset that generates
 * time-series data.
 */
public interface Sequence
{
	/** Max length of the name. */
	public static final int MAX_LENGTH_NAME = 100;

	/** @return the name of this sequence, by which it can be uniquely identified among
	 *         other sequences. */
	@Id
	String getName();
	
	/**
	 * @return the type of this sequence
	 */
	String getType();

	/** @return the creation timestamp of this sequence. */
	Date getCreateStamp();

	/** Sets the creation timestamp of this sequence.
	 * 
	 * @param createStamp the creation timestamp. */
	void setCreateStamp( Date createStamp );

	/** @return the update timestamp of this sequence. */
	Date getUpdateStamp();

	/** Sets the update timestamp of this sequence.
	 * 
	 * @param updateStamp the update timestamp. */
	void setUpdateStamp( Date updateStamp );

	/** @return the lifetime of this sequence. */
	Long getLifetime(TimeUnit unit);

	/** Sets the lifetime of this sequence.
	 * 
	 * @param lifetime the length of the time interval for this lifetime
	 * @param unit the unit to which the length parameter refers to. */
	void setLifetime( Long lifetime, TimeUnit unit );

	/** @return the next element of this sequence. */
	Double nextElement();

	/** Returns the next <code>count</code> elements of this sequence. If the sequence has
	 * a finite number of elements, these elements are consumed from the sequence such
	 * that subsequent calls will return the next elements in the sequence.
	 * 
	 * @param count the number of elements to return
	 * @return the list of the next <code>count</code> elements of this sequence. */
	List<Double> nextElements( int count );

	/** Creates a copy of this sequence with a different sequence <code>name</code> and a
	 * randomly generated <code>seed</code>, such that it produces values that are not
	 * necessarily identical to the original sequence.
	 * 
	 * @param sequenceName the name of the copied sequence
	 * @return a copy of this sequence. */
	Sequence copy( String sequenceName );

	/**
	 * Creates a copy of this sequence with a <code>name</code> derived from the name of
	 * this sequence and a randomly generated <code>seed</code>, such that it produces
	 * values that are not necessarily identical to the original sequence.
	 * 
	 * @return a copy of this sequence.
	 */
	default Sequence copy()
	{
		// The derived name is this name cut to fit, plus a dash and a random UUID, so it stays
		// within MAX_LENGTH_NAME. Composite sequences copy their components through this method.
		// Every component copy therefore gets its own name, and random components also get their
		// own seed.
		return copy( SequenceUtils.generateName( getName() ) );
	}
	
	/**
	 * Resets this sequence to its initial state. If the sequence is randomly generated,
	 * it is reset to the same seed.
	 */
	void reset();
}
