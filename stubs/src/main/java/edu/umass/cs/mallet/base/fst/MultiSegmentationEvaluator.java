/* Stands in for MALLET 0.4, which no registry serves; hands its work on to MALLET 2.0.8 (cc.mallet). */
package edu.umass.cs.mallet.base.fst;

import edu.umass.cs.mallet.base.types.InstanceList;

import cc.mallet.fst.Transducer;
import cc.mallet.types.Sequence;

import java.io.PrintStream;
import java.util.HashSet;

/**
 * Counts, per segment class, the true, predicted and correct segments of a model's predictions;
 * a segment starts with the class's start tag and goes on over its continue tag.
 */
public class MultiSegmentationEvaluator {

	protected Object[] segmentStartTags;
	protected Object[] segmentContinueTags;

	public MultiSegmentationEvaluator(Object[] segmentStartTags, Object[] segmentContinueTags, boolean viterbiOutput) {
		this.segmentStartTags = segmentStartTags;
		this.segmentContinueTags = segmentContinueTags;
	}

	/** Prints precision, recall and F1 of the model on the data to standard output. */
	public void testPrettyPrinter(Transducer model, InstanceList data, String description, PrintStream viterbiOutput) {
		print(model, data, description, 1.0, System.out);
	}

	protected void print(Transducer model, InstanceList data, String description, double beta, PrintStream out) {
		int n = segmentStartTags.length;
		int[] numTrue = new int[n + 1], numPred = new int[n + 1], numCorrect = new int[n + 1];
		for (cc.mallet.types.Instance instance : data) {
			Sequence truth = (Sequence) instance.getTarget();
			Sequence pred = model.transduce((Sequence) instance.getData());
			for (int c = 0; c < n; c++) {
				HashSet<String> trueSegments = segments(truth, c);
				HashSet<String> predSegments = segments(pred, c);
				numTrue[c] += trueSegments.size();
				numPred[c] += predSegments.size();
				predSegments.retainAll(trueSegments);
				numCorrect[c] += predSegments.size();
			}
		}
		out.println(description + " segment evaluation, F-beta with beta=" + beta);
		for (int c = 0; c <= n; c++) {
			if (c < n) {
				numTrue[n] += numTrue[c];
				numPred[n] += numPred[c];
				numCorrect[n] += numCorrect[c];
			}
			double precision = numPred[c] == 0 ? 0 : (double) numCorrect[c] / numPred[c];
			double recall = numTrue[c] == 0 ? 0 : (double) numCorrect[c] / numTrue[c];
			double f = precision + recall == 0 ? 0
					: (1 + beta * beta) * precision * recall / (beta * beta * precision + recall);
			out.println(c < n ? segmentStartTags[c] : "OVERALL");
			out.println(" segments true=" + numTrue[c] + " pred=" + numPred[c] + " correct=" + numCorrect[c]);
			out.println(" precision=" + precision + " recall=" + recall + " f1=" + f);
		}
	}

	/** The segments of class c in the sequence, as "start-end". */
	private HashSet<String> segments(Sequence sequence, int c) {
		HashSet<String> segments = new HashSet<String>();
		for (int start = 0; start < sequence.size(); start++) {
			if (!segmentStartTags[c].equals(sequence.get(start).toString()))
				continue;
			int end = start;
			while (end + 1 < sequence.size() && segmentContinueTags[c].equals(sequence.get(end + 1).toString()))
				end++;
			segments.add(start + "-" + end);
		}
		return segments;
	}
}
