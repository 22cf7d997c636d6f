/*
 * Lets callers swap an image adapter's list of sets and read its low-dpi count.
 */
package com.ixvetro.app.custom;

import java.util.List;

public interface ImageAdapterOperator {
	public void setSets(List sets);
	public int getDpiLowCount();
}
