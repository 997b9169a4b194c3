/* Stands in for MALLET 0.4, which no registry serves; hands its work on to MALLET 2.0.8 (cc.mallet). */
package edu.umass.cs.mallet.base.pipe.tsf;

import edu.umass.cs.mallet.base.pipe.Pipe;
import edu.umass.cs.mallet.base.types.Instance;

import java.util.regex.Pattern;

/** Conjoins each token's features with those of the tokens at the offsets given. */
public class OffsetConjunctions extends Pipe {

	private static final long serialVersionUID = 1L;

	private cc.mallet.pipe.tsf.OffsetConjunctions features;

	private boolean includeOriginalSingletons;
	private Pattern featureRegex;
	private int[][] conjunctions;

	public OffsetConjunctions(boolean includeOriginalSingletons, Pattern featureRegex, int[][] conjunctions) {
		this.includeOriginalSingletons = includeOriginalSingletons;
		this.featureRegex = featureRegex;
		this.conjunctions = conjunctions;
		features = new cc.mallet.pipe.tsf.OffsetConjunctions(includeOriginalSingletons, featureRegex, conjunctions);
	}

	public OffsetConjunctions(int[][] conjunctions) {
		this(true, null, conjunctions);
	}

	public boolean isIncludeOriginalSingletons() {
		return includeOriginalSingletons;
	}

	public Pattern getFeatureRegex() {
		return featureRegex;
	}

	public int[][] getConjunctions() {
		return conjunctions;
	}

	public Instance pipe(Instance carrier) {
		return (Instance) features.pipe(carrier);
	}
}
