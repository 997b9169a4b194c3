/* Stands in for MALLET 0.4, which no registry serves; hands its work on to MALLET 2.0.8 (cc.mallet). */
package edu.umass.cs.mallet.base.types;

import java.util.BitSet;

/** The features of an alphabet that a set of weights may use. */
public class FeatureSelection extends cc.mallet.types.FeatureSelection {

	private static final long serialVersionUID = 1L;

	public FeatureSelection(Alphabet dictionary, BitSet selectedFeatures) {
		super(dictionary, selectedFeatures);
	}
}
