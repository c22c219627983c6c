package com.lorlevik.cslm.datagenerator.sequence;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The Multi-Part Sequence class implements a sequence assembled from several
 * sub-sequences. Each sub-sequence may have a specified interval length, or a finite
 * number of elements to produce.
 */
public class MultiPartSequence extends AbstractSequence implements CompositeSequence
{
	/** Serialisation version UID. */
	private static final long	 serialVersionUID	= 1L;
	/** A tool used for logging. */
	private static final Logger	log					= LoggerFactory.getLogger(MultiPartSequence.class);

	/** The individual component sequence distributions that are used to assemble this
	 * sequence. */
	private List<Sequence>		 components;
	/** The list of interval lengths of each sub-sequence. */
	private List<Integer>		 intervals;
	/** The flag that indicates if the entire sequence should be repeated when all
	 * components are exhausted. */
	private boolean				 repeat;
	/** The component index that is currently chosen. */
	private int					 currentComponentIndex;
	/** The number of elements returned from the currently chosen component. */
	private int					 countWithinCurrentComponent;

	/** Do not use this constructor. It is used by Spring to instantiate the persistent
	 * object. */
	private MultiPartSequence()
	{
	}
	
	/** Constructor for the MultiPartSequence class. Use this constructor for newly
	 * created sequences that did not exist before.
	 * 
	 * @param components the individual component sequence distributions that are used to
	 *            assemble this sequence
	 * @param intervals the number of elements produced by each component before
	 *            switching to the next one
	 * @param repeat the flag that indicates if the entire sequence should be repeated
	 *            when all components are exhausted */
	public MultiPartSequence( String name, List<Sequence> components, List<Integer> intervals, boolean repeat )
	{
		this.name = name;
		this.components = components;
		this.intervals = intervals;
		this.repeat = repeat;
		this.currentComponentIndex = 0;
		this.countWithinCurrentComponent = 0;
		log.info( "Built sequence: " + this );
	}

	@Override
	public String getName()
	{
		return name;
	}

	@Override
	public List<Sequence> getComponents()
	{
		return components;
	}

	/** @return the intervals */
	public List<Integer> getIntervals()
	{
		return intervals;
	}

	/** @return the repeat flag */
	public boolean getRepeat()
	{
		return repeat;
	}

	/** @return the currentIndex */
	public int getCurrentIndex()
	{
		return currentComponentIndex;
	}


	@Override
	public Double nextElement()
	{
		double nextValue = 0.;
		// The switch check runs before reading. A component is left only once its interval is used
		// up and a further element is requested.
		setCurrentIndexAndCountWithinCurrentComponent();
		nextValue = components.get( currentComponentIndex ).nextElement();
		countWithinCurrentComponent++;
		return nextValue;
	}

	/**
	 * set the currentComponentIndex and the countWithinCurrentComponent
	 */
	private void setCurrentIndexAndCountWithinCurrentComponent()
	{
		// intervals needs an entry for every component index. Example: intervals [2, 3] give A, A,
		// B, B, B, then A, A, ... with repeat, or B forever without it.
		if( countWithinCurrentComponent == intervals.get( currentComponentIndex ) 
				&& currentComponentIndex < components.size() - 1 )
		{
			// Advance to the next component while one remains.
			currentComponentIndex++;
			countWithinCurrentComponent = 0;
		}
		else if ( countWithinCurrentComponent == intervals.get( currentComponentIndex ) 
				&& repeat ) 
		{
			// The last component is used up and repeat is set, so start over from the first.
			// Without repeat, the last component keeps producing and the count grows past its
			// interval.
			currentComponentIndex = 0;
			countWithinCurrentComponent = 0;
		}
	}

	@Override
	public List<Double> nextElements( int count )
	{
		List<Double> result = new ArrayList<>();
		for(int i = 0; i < count; i++)
		{
			result.add( nextElement() );
		}
		log.trace( "Sequence '" + getName() + "' produced next values: " + result );
		return result;
	}

	@Override
	public Sequence copy( String sequenceName )
	{
		List<Sequence> componentCopies = new ArrayList<>();
		for (Sequence component : components)
		{
			componentCopies.add( component.copy() );
		}
		
		// The intervals list is passed on by reference, while the components are copied under
		// derived names.
		return new MultiPartSequence( sequenceName, componentCopies, intervals, repeat );
	}

	@Override
	public void reset()
	{
		// Position and all components are reset, so the whole run repeats from its start.
		currentComponentIndex = 0;
		countWithinCurrentComponent = 0;
		
		
		log.debug( "Resetting sequence '" + getName() + "'." );
		for (Sequence component : components)
		{
			component.reset();
		}
		log.debug( "Sequence '" + getName() + "' reset." );		
	}

	@Override
	public String toString()
	{
		return "Multi-Part sequence: " + name;
	}

	@Override
	public boolean equals( Object otherDist )
	{
		if( this == otherDist )
		{
			return true;
		}

		if( otherDist instanceof MultiPartSequence )
		{
			return this.name.equals( ((MultiPartSequence)otherDist).getName() );
		}

		return false;
	}
	
	@Override
	public int hashCode()
	{
		return this.name.hashCode();
	}
}
