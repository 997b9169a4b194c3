/* Stands in for MALLET 0.4, which no registry serves; hands its work on to MALLET 2.0.8 (cc.mallet). */
package edu.umass.cs.mallet.base.types;

/** The feature vectors of a token sequence. */
public class FeatureVectorSequence extends cc.mallet.types.FeatureVectorSequence implements Sequence<cc.mallet.types.FeatureVector> {

	private static final long serialVersionUID = 1L;

	public FeatureVectorSequence(Alphabet dict, TokenSequence tokens, boolean binary, boolean augmentable) {
		super(dict, tokens, binary, augmentable);
	}
}
