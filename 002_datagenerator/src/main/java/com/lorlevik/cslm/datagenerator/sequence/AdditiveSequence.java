package com.lorlevik.cslm.datagenerator.sequence;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The Additive Sequence class implements a sequence that sums the output of a collection of other sequences.
 */
public class AdditiveSequence extends AbstractSequence implements CompositeSequence
{
	/** Serialisation version UID. */
	private static final long	 serialVersionUID	= 1L;
	/** A tool used for logging. */
	private static final Logger	log					= LoggerFactory.getLogger(AdditiveSequence.class);

	/** The list of sequences that are summed in this sequence. */
	private List<Sequence>		 components;

	/** Do not use this constructor. It is used by Spring to instantiate the persistent
	 * object. */
	private AdditiveSequence()
	{
	}

	/** Constructor for the Additive Sequence class. Use it for newly created sequences
	 * that have not existed in the past.
	 * 
	 * @param components the list of sequences that are summed in this sequence */
	public AdditiveSequence( String name, List<Sequence> components )
	{
		this.name = name;
		this.components = components;
		log.info( "Built sequence: " + this );
	}

	/** Constructor for the Additive Sequence class. Use it for newly created sequences
	 * that have not existed in the past.
	 * 
	 * @param components the list of sequences that are summed in this sequence */
	public AdditiveSequence( String name, Sequence... components )
	{
		// Arrays.asList gives a fixed-size list backed by the array, so components cannot be added
		// or removed later.
		this( name, Arrays.asList( components ) );
	}

	@Override
	public List<Sequence> getComponents()
	{
		return components;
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
		// The first component fills the list and each later one is summed element-wise. This
		// requires every component to return exactly count values. With no components, or a count
		// of 0, the result is empty.
		List<Double> result = new ArrayList<>( count );
		for(Sequence component : components)
		{
			if(result.isEmpty())
			{
				result.addAll( component.nextElements( count ) );
			} 
			else 
			{
				result = SequenceUtils.sumSequenceValues( result, component.nextElements( count ));
			}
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
		// Each component advances by one element. With no components the result is 0.0.
		double nextValue = 0.;
		for( Sequence component : components )
		{
			nextValue += component.nextElement();
		}

		return nextValue;
	}

	@Override
	public Sequence copy( String sequenceName )
	{
		List<Sequence> componentCopies = new ArrayList<>();
		for (Sequence component : components)
		{
			// Components are copied under derived names, so the copy does not share their state.
			componentCopies.add( component.copy() );
		}
		
		return new AdditiveSequence( sequenceName, componentCopies );
	}

	@Override
	public void reset()
	{
		log.debug( "Resetting sequence '" + getName() + "'." );
		// Resetting the components is enough; this sequence keeps no position of its own.
		for (Sequence component : components)
		{
			component.reset();
		}
		log.debug( "Sequence '" + getName() + "' reset." );		
	}

	@Override
	public String toString()
	{
		return "Additive sequence: " + name;
	}

	@Override
	public boolean equals( Object otherDist )
	{
		if( this == otherDist )
		{
			return true;
		}

		if( otherDist instanceof AdditiveSequence )
		{
			// Equality and hash code use only the name, matching its role as identifier.
			return this.name.equals( ((AdditiveSequence)otherDist).getName() );
		}

		return false;
	}
	
	@Override
	public int hashCode()
	{
		return this.name.hashCode();
	}
}
