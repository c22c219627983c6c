package com.lorlevik.cslm.datagenerator.sequence;

/**
 * Exception that indicates that a sequence does not exist.
 */
public class SequenceExistenceException extends Exception
{
	/** Serialization version UID. */
	private static final long	serialVersionUID	= 1L;

	/** Constructor for the SequenceExistenceException class. */
	public SequenceExistenceException()
	{
	}

	/** Constructor for the SequenceExistenceException class.
	 * 
	 * @param message the message displayed */
	public SequenceExistenceException( String message )
	{
		// A checked exception, so callers must catch or declare it when a looked-up sequence is
		// absent.
		super( message );
	}
}
