/* Stands in for MALLET 0.4, which no registry serves; hands its work on to MALLET 2.0.8 (cc.mallet). */
package edu.umass.cs.mallet.base.fst.confidence;

import cc.mallet.fst.Segment;
import cc.mallet.fst.SumLatticeDefault;
import cc.mallet.fst.Transducer;

/** A segment's confidence from forward-backward constrained to the segment. */
public class ConstrainedForwardBackwardConfidenceEstimator
		extends cc.mallet.fst.confidence.ConstrainedForwardBackwardConfidenceEstimator
		implements TransducerConfidenceEstimator {

	private static final long serialVersionUID = 1L;

	public ConstrainedForwardBackwardConfidenceEstimator(Transducer model) {
		super(model);
	}

	/**
	 * The share of the paths' weight that keeps the segment, 0 to 1; MALLET 2.0.8 gives its
	 * inverse.
	 */
	public double estimateConfidenceFor(Segment segment, SumLatticeDefault cachedLattice) {
		return 1 / super.estimateConfidenceFor(segment, cachedLattice);
	}
}
