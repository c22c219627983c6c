package com.lorlevik.cslm.datagenerator.sequence;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The Sine Wave Sequence class implements an infinite periodic element sequence with a
 * specified wavelength and amplitude.
 */
public class SineWaveSequence extends AbstractSequence
{
	/** Serialisation version UID. */
	private static final long	 serialVersionUID	= 1L;
	/** A tool used for logging. */
	private static final Logger	log					= LoggerFactory.getLogger(SineWaveSequence.class);

	/** The wavelength, i.e. the number of elements that are generated periodically by
	 * this sequence. */
	private double				 wavelength;
	/** The amplitude, i.e. the maximum absolute value of the elements in the sequence. */
	private double				 amplitude;
	/** The angle variable, used internally to compute the next element. */
	private double				 angle;
	/** Constant used to extract the wavelength as a fraction of (2 * PI). */
	final static double			 PI2				= 2. * Math.PI;

	/** Constructor for the Sine Wave Sequence class.
	 * 
	 * @param name the sequence name
	 * @param wavelength the wavelength of the sequence, a positive value
	 * @param amplitude the amplitude of the sequence */
	public SineWaveSequence( String name, double wavelength, double amplitude )
	{
		this.name = name;
		this.wavelength = wavelength;
		this.amplitude = amplitude;
		log.info( "Built sequence: " + this );
	}

	/** Do not use this constructor. It is used by Spring to instantiate the persistent
	 * object. */
	public SineWaveSequence()
	{
	}

	public Double getWavelength()
	{
		return wavelength;
	}
	

	public Double getAmplitude()
	{
		return amplitude;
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
		// The angle advances before sin is taken, so the first value is amplitude * sin(2π /
		// wavelength), not 0. With wavelength 4 and amplitude 3, the values are 3, 0, -3, 0, 3,
		// ... up to rounding. A wavelength of 0 makes the step infinite and every value NaN.
		angle += PI2 / wavelength;
		return amplitude * Math.sin( angle );
	}
	
	@Override
	public Sequence copy( String sequenceName )
	{
		// The copy starts again at angle 0 rather than at this sequence's current phase.
		return new SineWaveSequence( sequenceName, wavelength, amplitude );
	}
	
	@Override
	public void reset()
	{
		// Back to angle 0, so the same values are produced again from the first one.
		angle = 0;
		log.debug( "Sequence '" + getName() + "' reset." );
	}

	@Override
	public String toString()
	{
		return "Sine Wave Sequence: " + name + ", wavelength=" + wavelength + ", amplitude=" + amplitude;
	}

	@Override
	public boolean equals( Object otherDist )
	{
		if( this == otherDist )
		{
			return true;
		}

		if( otherDist instanceof SineWaveSequence )
		{
			return this.name.equals( ((SineWaveSequence)otherDist).getName() );
		}

		return false;
	}
	
	@Override
	public int hashCode()
	{
		return this.name.hashCode();
	}
}
