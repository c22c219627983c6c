/*
 * Orders Named objects by natural string order of their names, placing null objects first.
 */
package com.lorlevik.cslm.assetsimulator.model;

import java.io.Serializable;
import java.util.Comparator;
import java.util.Objects;

public class NamedComparator<T extends Named> implements Comparator<T>, Serializable {
	private static final long serialVersionUID = 1138636414613006682L;
	
	@Override
	public int compare(T t1, T t2) {
		// Identical references, including two nulls, compare equal before any name is read.
		if (t1 == t2) return 0;
		if (t1 == null) return -1;
		if (t2 == null) return 1;
		return Objects.compare(t1.getName(), t2.getName(), Comparator.naturalOrder());
	}
}
