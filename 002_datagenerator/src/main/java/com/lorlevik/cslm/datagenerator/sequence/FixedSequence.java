package com.lorlevik.cslm.datagenerator.sequence;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The Fixed Sequence class implements a repeating sequence that is initialized with a
 * fixed list of elements.
 */
public class FixedSequence extends AbstractSequence
{
	/** Serialisation version UID. */
	private static final long	 serialVersionUID	= 1L;
	/** A tool used for logging. */
	private static final Logger	log					= LoggerFactory.getLogger(FixedSequence.class);

	/** The list of values from which the sequence is formed. */
	private List<Double>		 values;
	/** The position representing the next value to be read. */
	private int					 position;

	/** Constructor for the Fixed Sequence class.
	 * 
	 * @param values the list of values from which the sequence is formed */
	public FixedSequence( String name, List<Double> values )
	{
		this.name = name;
		// The values are copied, so later changes to the caller's list do not alter the sequence.
		this.values = new ArrayList<>( values );
		this.position = 0;
		log.info( "Built sequence: " + this );

	}
	
	/** Do not use this constructor. It is used by Spring to instantiate the persistent
	 * object. */
	public FixedSequence()
	{
	}
	
    /**
     * The values are left out of JSON output.
     */
    @JsonIgnore
	public List<Double> getValues()
    {
        return values;
    }

	public int getPosition()
    {
        return position;
    }

    @Override
	public Double nextElement()
	{
		Double result = getNextElement();
		log.trace( "Sequence '" + getName() + "' produced next value: " + result );
		return result;
	}

	@Override
	public List<Double> nextElements( int count )
	{
		List<Double> result = new ArrayList<>();
		for( int i = 0; i < count; i++ )
		{
			result.add( getNextElement() );
		}
		log.trace( "Sequence '" + getName() + "' produced next values: " + result );
		return result;
	}

	/** Gets the next element of the sequence. Used internally, to allow for logging in
	 * {@link #nextElement()} and {@link #nextElements(int)}.
	 * 
	 * @return the next element of the sequence */
	private Double getNextElement()
	{
		// Values must not be empty, since get throws on an empty list. The position wraps to 0
		// after the last value: with three values, positions run 0, 1, 2, 0.
		Double result = values.get( position );
		position = (position + 1) == values.size() ? 0 : position + 1;
		return result;
	}

	@Override
	public Sequence copy( String sequenceName )
	{
		// The copy starts from position 0, not from this sequence's current position.
		return new FixedSequence( sequenceName, values );
	}

	@Override
	public void reset()
	{
		// Only the position needs resetting; the values never change.
		position = 0;
		log.info( "Sequence '" + getName() + "' reset." );

	}

	@Override
	public String toString()
	{
		return "Fixed sequence: " + name + ", length=" + values.size();
	}

	@Override
	public boolean equals( Object otherDist )
	{
		if( this == otherDist )
		{
			return true;
		}

		if( otherDist instanceof FixedSequence )
		{
			return this.name.equals( ((FixedSequence)otherDist).getName() );
		}

		return false;
	}
	
	@Override
	public int hashCode()
	{
		return this.name.hashCode();
	}
}
