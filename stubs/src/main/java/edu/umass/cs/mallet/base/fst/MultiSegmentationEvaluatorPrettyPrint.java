/* Stands in for MALLET 0.4, which no registry serves; hands its work on to MALLET 2.0.8 (cc.mallet). */
package edu.umass.cs.mallet.base.fst;

import edu.umass.cs.mallet.base.types.InstanceList;

import cc.mallet.fst.Transducer;

import java.io.PrintStream;

/** Prints per-class and overall precision, recall and F-beta to the stream given. */
public class MultiSegmentationEvaluatorPrettyPrint extends MultiSegmentationEvaluator {

	private double beta;
	private PrintStream out;

	public MultiSegmentationEvaluatorPrettyPrint(Object[] segmentStartTags, Object[] segmentContinueTags,
			boolean viterbiOutput, double beta, PrintStream out) {
		super(segmentStartTags, segmentContinueTags, viterbiOutput);
		this.beta = beta;
		this.out = out;
	}

	/** Reports on each data set given. */
	public void evaluate(Transducer model, boolean finishedTraining, int iteration, boolean converged,
			double cost, InstanceList training, InstanceList validation, InstanceList testing) {
		if (training != null)
			print(model, training, "Training", beta, out);
		if (validation != null)
			print(model, validation, "Validation", beta, out);
		if (testing != null)
			print(model, testing, "Testing", beta, out);
	}
}
