/* Stands in for MALLET 0.4, which no registry serves; hands its work on to MALLET 2.0.8 (cc.mallet). */
package edu.umass.cs.mallet.base.pipe.tsf;

import edu.umass.cs.mallet.base.pipe.Pipe;
import edu.umass.cs.mallet.base.types.Instance;

/** Gives every token its character n-grams of the sizes given. */
public class TokenTextCharNGrams extends Pipe {

	private static final long serialVersionUID = 1L;

	private cc.mallet.pipe.tsf.TokenTextCharNGrams features;

	public TokenTextCharNGrams(String prefix, int[] gramSizes) {
		features = new cc.mallet.pipe.tsf.TokenTextCharNGrams(prefix, gramSizes);
	}

	public Instance pipe(Instance carrier) {
		return (Instance) features.pipe(carrier);
	}
}
