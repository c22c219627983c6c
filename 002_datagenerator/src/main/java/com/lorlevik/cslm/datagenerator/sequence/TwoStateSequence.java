package com.lorlevik.cslm.datagenerator.sequence;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The Two State Sequence class implements a composition of two sequences, cycling between
 * them with a fixed probability.
 */
public class TwoStateSequence extends AbstractSequence implements CompositeSequence
{
	/** Serialisation version UID. */
	private static final long	 serialVersionUID	= 1L;
	/** A tool used for logging. */
	private static final Logger	log					= LoggerFactory.getLogger(TwoStateSequence.class);

	/** The first sequence of the two that are used to generate data. */
	private Sequence			 sequence1;
	/** The second sequence of the two that are used to generate data. */
	private Sequence			 sequence2;
	/**
	 * The probability with which the first state switches to the second state (1 to 2).
	 */
	private double				 state1To2TransitionProbability;
	/**
	 * The probability with which the second state switches to the first state (2 to 1).
	 */
	private double				 state2To1TransitionProbability;
	/** Tells whether the sequence is in the first mode or not. */
	private boolean				 isFirstState;
	/** The random number generator associated with this sequence. */
	private Random				 random;
	/** The initial value used to seed the random number generator used by this class. */
	private long				 initialSeed;

	/** Constructor for the Two State Sequence class.
	 * 
	 * @param sequence1 the first sequence of the two that are used to generate data
	 * @param sequence2 the second sequence of the two that are used to generate data
	 * @param state1To2TransitionProbability the probability with which the first state
	 *            switches to the second state (1 to 2). Must have a value between 0 and
	 *            1.
	 * @param state2To1TransitionProbability the probability with which the second state
	 *            switches to the first state (2 to 1). Must have a value between 0 and
	 *            1.
	 * @param seed the seed used to initialize the random number generator used for the
	 *            state-switching process */
	public TwoStateSequence( String name, Sequence sequence1, Sequence sequence2, double state1To2TransitionProbability,
			double state2To1TransitionProbability, long seed )
	{
		this.name = name;
		this.sequence1 = sequence1;
		this.sequence2 = sequence2;
		this.state1To2TransitionProbability = state1To2TransitionProbability;
		this.state2To1TransitionProbability = state2To1TransitionProbability;
		this.initialSeed = seed;
		this.isFirstState = true;
		// The seed is kept so reset can replay the same state switches.
		this.random = new Random( initialSeed );
		log.info( "Built sequence: " + this );
	}

	/** Constructor for the Two State Sequence class.
	 * 
	 * @param sequence1 the first sequence of the two that are used to generate data
	 * @param sequence2 the second sequence of the two that are used to generate data
	 * @param state1To2TransitionProbability the probability with which the first state
	 *            switches to the second state (1 to 2). Must have a value between 0 and
	 *            1.
	 * @param state2To1TransitionProbability the probability with which the second state
	 *            switches to the first state (2 to 1). Must have a value between 0 and
	 *            1. */
	public TwoStateSequence( String name, Sequence sequence1, Sequence sequence2, double state1To2TransitionProbability,
			double state2To1TransitionProbability )
	{
		this( name, sequence1, sequence2, state1To2TransitionProbability, state2To1TransitionProbability,
				SequenceUtils.generateSeed() );
	}
	
	/** Do not use this constructor. It is used by Spring to instantiate the persistent
	 * object. */
	public TwoStateSequence()
	{
	}


	public Sequence getSequence1()
	{
		return sequence1;
	}
	

	public Sequence getSequence2()
	{
		return sequence2;
	}
	

	public Double getState1To2TransitionProbability()
	{
		return state1To2TransitionProbability;
	}
	

	public Double getState2To1TransitionProbability()
	{
		return state2To1TransitionProbability;
	}

	@Override
	public Double nextElement()
	{
		double nextValue;
		// The state may switch before the value is taken, so even the first element can come from
		// sequence2.
		if( isNextStateFirstState() )
		{
			nextValue = sequence1.nextElement();
		}
		else
		{
			nextValue = sequence2.nextElement();
		}
		// The guard avoids building the message string when trace logging is off.
		if( log.isTraceEnabled() )
		{
			log.trace( "Sequence '" + getName() + "' produced next value: " + nextValue + ". The current state is first state is : " + isFirstState );
		}
		return nextValue;
	}

	/**
	 * Each call draws a random number and may flip the state, so calling it outside nextElement
	 * shifts the switching pattern. A probability of 1 switches on every call, so two
	 * probabilities of 1 make the sub-sequences alternate, starting with sequence2.
	 */
	public boolean isNextStateFirstState()
	{
		double randomNr = random.nextDouble();
		if( isFirstState )
		{
			if( randomNr <= state1To2TransitionProbability )
			{
				isFirstState = false;
			}
		}
		else
		{
			if( randomNr <= state2To1TransitionProbability )
			{
				isFirstState = true;
			}
		}
		return isFirstState;
	}
	
	@Override
	public List<Double> nextElements( int count )
	{
		List<Double> result = new ArrayList<>();
		for( int i = 0; i < count; i++ )
		{
			// Trace logging happens per element in nextElement; no summary line is logged here.
			result.add( nextElement() );
		}

		return result;
	}
	
	@Override
	public Sequence copy( String sequenceName )
	{
		// Sub-sequences are copied under derived names and a new seed is drawn, so the copy
		// switches states differently.
		Sequence sequence1Copy = sequence1.copy();
		Sequence sequence2Copy = sequence2.copy();

		return new TwoStateSequence( sequenceName, sequence1Copy, sequence2Copy, state1To2TransitionProbability, state2To1TransitionProbability );
	}

	@Override
	@JsonIgnore
	public List<Sequence> getComponents()
	{
		// The list is built on each call from the two fields. It is left out of JSON because the
		// sub-sequences are exposed through getSequence1 and getSequence2.
		return Arrays.asList( sequence1, sequence2 );
	}

	@Override
	public void reset()
	{
		// State, sub-sequences and generator are all restored, so the combined output repeats from
		// its start.
		this.isFirstState = true;
		sequence1.reset();
		sequence2.reset();
		this.random.setSeed( this.initialSeed );
		log.debug( "Two State Sequence '" + getName() + "' reset." );
	}
	
	@Override
	public String toString()
	{
		return "Two State Sequence: " + name + ", sequence1=" + sequence1 + ", sequence2=" + sequence2 + ", transitionProb1=" + state1To2TransitionProbability + ", transitionProb2="
				+ state2To1TransitionProbability;
	}

	@Override
	public boolean equals( Object otherDist )
	{
		if( this == otherDist )
		{
			return true;
		}

		if( otherDist instanceof TwoStateSequence )
		{
			// Equality uses only the name; probabilities and sub-sequences are ignored.
			return this.name.equals( ((TwoStateSequence)otherDist).getName() );
		}

		return false;
	}
	
	@Override
	public int hashCode()
	{
		return this.name.hashCode();
	}
}
