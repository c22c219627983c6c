package com.lorlevik.cslm.datagenerator.sequence;

import java.util.List;

/**
 * Composite sequences are sequences that combine or aggregate the output of other
 * sequences.
 */
public interface CompositeSequence extends Sequence
{
	/** @return the list of sub-sequences that are used to produce the composite
	 * sequence. */
	List<Sequence> getComponents();
}
