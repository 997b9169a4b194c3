/* Stands in for MALLET 0.4, which no registry serves; hands its work on to MALLET 2.0.8 (cc.mallet). */
package edu.umass.cs.mallet.base.pipe;

import edu.umass.cs.mallet.base.types.Alphabet;
import edu.umass.cs.mallet.base.types.FeatureVectorSequence;
import edu.umass.cs.mallet.base.types.Instance;
import edu.umass.cs.mallet.base.types.TokenSequence;

/** Turns the token features into a feature vector sequence over this pipe's data alphabet. */
public class TokenSequence2FeatureVectorSequence extends Pipe {

	private static final long serialVersionUID = 1L;

	private boolean binary;
	private boolean augmentable;

	public TokenSequence2FeatureVectorSequence(boolean binary, boolean augmentable) {
		super(Alphabet.class, null);
		this.binary = binary;
		this.augmentable = augmentable;
	}

	public Instance pipe(Instance carrier) {
		carrier.setData(new FeatureVectorSequence(getDataAlphabet(), (TokenSequence) carrier.getData(), binary, augmentable));
		return carrier;
	}
}
