/*
 * Lets objects expose a name, as used by NamedComparator and ModelUtils.convertNamedToMap.
 */
package com.lorlevik.cslm.assetsimulator.model;

public interface Named {
	public String getName();
}
