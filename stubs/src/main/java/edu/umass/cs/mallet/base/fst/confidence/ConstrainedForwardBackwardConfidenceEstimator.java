/* Stands in for MALLET 0.4, which no registry serves; hands its work on to MALLET 2.0.8 (cc.mallet). */
package edu.umass.cs.mallet.base.fst.confidence;

import cc.mallet.fst.Transducer;

/** A segment's confidence from forward-backward constrained to the segment. */
public class ConstrainedForwardBackwardConfidenceEstimator
		extends cc.mallet.fst.confidence.ConstrainedForwardBackwardConfidenceEstimator
		implements TransducerConfidenceEstimator {

	private static final long serialVersionUID = 1L;

	public ConstrainedForwardBackwardConfidenceEstimator(Transducer model) {
		super(model);
	}
}
