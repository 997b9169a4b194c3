/* Stands in for MALLET 0.4, which no registry serves; hands its work on to MALLET 2.0.8 (cc.mallet). */
package edu.umass.cs.mallet.base.types;

import java.util.ArrayList;
import java.util.Arrays;

/** MALLET 0.4's Alphabet: MALLET 2.0.8's, with its entries as a list. */
public class Alphabet extends cc.mallet.types.Alphabet {

	private static final long serialVersionUID = 1L;

	public ArrayList getEntries() {
		return new ArrayList(Arrays.asList(toArray()));
	}
}
