/* Stands in for MALLET 0.4, which no registry serves; hands its work on to MALLET 2.0.8 (cc.mallet). */
package edu.umass.cs.mallet.base.fst.confidence;

import cc.mallet.fst.Segment;

/** Estimates the confidence of a predicted segment. */
public interface TransducerConfidenceEstimator {

	double estimateConfidenceFor(Segment segment);
}
