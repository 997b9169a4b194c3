/* Stands in for MALLET 0.4, which no registry serves; hands its work on to MALLET 2.0.8 (cc.mallet). */
package edu.umass.cs.mallet.base.fst.confidence;

import cc.mallet.fst.Transducer;

/** An instance's confidence: the probability of its Viterbi path. */
public class ViterbiConfidenceEstimator extends cc.mallet.fst.confidence.ViterbiConfidenceEstimator {

	private static final long serialVersionUID = 1L;

	public ViterbiConfidenceEstimator(Transducer model) {
		super(model);
	}
}
