package com.lorlevik.cslm.datagenerator.sequence;

import java.nio.ByteBuffer;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;

/** Utility class for sequence operations. */
public class SequenceUtils
{
	/** @return the new seed number as a <code>long</code> value. */
	public static long generateSeed()
	{
		// Eight bytes from SecureRandom are read big-endian into a long, so any long value can
		// result, negative ones included.
		return ByteBuffer.wrap( new SecureRandom().generateSeed( Long.BYTES ) ).getLong();
	}

	/**
	 * Generates a name from the given name. The generated name's length won't exceed
	 * {@link Sequence#MAX_LENGTH_NAME}. If needed, the given <code>name</code> will be
	 * cut to respect this maximum length.
	 * 
	 * @param name name from which form the new name for the sequence
	 * @return the new name
	 */
	public static String generateName( String name )
	{
		String uuid = UUID.randomUUID().toString();
		// A UUID string is 36 characters, so the name is cut to 100 - 36 - 1 = 63 characters. That
		// leaves room for the dash and the UUID.
		int maxLength = Sequence.MAX_LENGTH_NAME - uuid.length()  - 1;
		return StringUtils.left( name, maxLength ) + '-' + UUID.randomUUID();
	}

	/**
	 * Computes the sum of the values in the two lists.
	 * 
	 * @param values1 the first list of values to be summed
	 * @param values2 the second list of values to be summed
	 * @return the computed element-wise sum of the two lists
	 */
	public static List<Double> sumSequenceValues( List<Double> values1, List<Double> values2 )
	{
		// Elements must also be non-null, because they are unboxed for the sum.
		if( values1 == null || values2 == null )
		{
			throw new IllegalArgumentException( "Value lists must not be null." );
		}
		if( values1.size() != values2.size() )
		{
			throw new IllegalArgumentException( "Cannot sum lists of different size." );
		}

		// create a new list of the same size as the two input lists
		List<Double> sum = new ArrayList<>( values1.size() );
		for( int i = 0; i < values1.size(); i++ )
		{
			// A new list is returned and the inputs are left unchanged.
			sum.add( values1.get( i ) + values2.get( i ) );
		}

		return sum;
	}
}
