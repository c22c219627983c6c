package com.lorlevik.cslm.datagenerator.sequence;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The Normal Distribution class implements a [semi-] infinite sequence of elements
 * distributed according to the normal distribution law.
 */
public class NormalDistribution extends AbstractSequence
{
	/** Serialisation version UID. */
	private static final long	 serialVersionUID	= 1L;
	/** A tool used for logging. */
	private static final Logger	log					= LoggerFactory.getLogger(NormalDistribution.class);

	/** The mean (average) value of the distribution. */
	private double				 mean;
	/** The standard deviation defining this distribution. */
	private double				 deviation;
	/** The random number generator associated with this sequence. */
	private Random				 random;
	/** The initial value used to seed the random number generator used by this class. */
	private long				 initialSeed;

	/** Constructor for the Normal Distribution class.
	 * 
	 * @param mean the mean (average) value of the distribution
	 * @param deviation the standard deviation defining this distribution
	 * @param initialSeed the value used to set the seed of the random number generator */
	public NormalDistribution( String name, double mean, double deviation, long initialSeed )
	{
		this.name = name;
		this.mean = mean;
		this.deviation = deviation;
		this.initialSeed = initialSeed;
		// The seed is kept so reset can return the generator to this same state.
		this.random = new Random( initialSeed );
		log.info( "Built sequence: " + this );
	}

	/** Constructor for the Normal Distribution class.
	 * 
	 * @param mean the mean (average) value of the distribution
	 * @param standardDeviation the standard deviation defining this distribution */
	public NormalDistribution( String name, double mean, double standardDeviation )
	{
		// A fresh secure seed makes each instance built this way produce a different stream.
		this( name, mean, standardDeviation, SequenceUtils.generateSeed() );
	}

	/** Do not use this constructor. It is used by Spring to instantiate the persistent
	 * object. */
	public NormalDistribution()
	{
	}

	public double getMean()
	{
		return mean;
	}
	

	public double getDeviation()
	{
		return deviation;
	}

	@Override
	public Double nextElement()
	{
		double nextValue = getNextElement();
		log.trace( "Sequence '" + getName() + "' produced next value: " + nextValue );
		return nextValue;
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
		// nextGaussian has mean 0 and deviation 1, so it is scaled and shifted. With mean 10,
		// deviation 2 and a draw of 0.5, the value is 11.
		return mean + (random.nextGaussian() * deviation);
	}
	
	@Override
	public Sequence copy( String sequenceName )
	{
		// The copy gets a new random seed, so its values differ from this sequence's, as copy
		// requires.
		return new NormalDistribution( sequenceName, mean, deviation );
	}

	@Override
	public void reset()
	{
		// Reseeding replays exactly the values that followed construction.
		this.random.setSeed( this.initialSeed );
		log.debug( "Sequence '" + getName() + "' reset." );

	}

	@Override
	public String toString()
	{
		return "Normal distribution: " + name + ", mean=" + mean + ", deviation=" + deviation;
	}

	@Override
	public boolean equals( Object otherDist )
	{
		if( this == otherDist )
		{
			return true;
		}

		if( otherDist instanceof NormalDistribution )
		{
			// Equality uses only the name; mean and deviation are ignored.
			return this.name.equals( ((NormalDistribution)otherDist).getName() );
		}

		return false;
	}
	
	@Override
	public int hashCode()
	{
		return this.name.hashCode();
	}
}
