package org.fenlavo.gui;

import java.util.Iterator;

/**
 * Use this to wrap new syntax numbering styles for the
 * line number component
 */
public interface LineNumberIterator {
	
	/**
	 * LineNumberComponent shows get(i) for i from 0 to size()-1, one per row.
	 */
	int size();
	String get(int i);
	Iterator iterator();

}
