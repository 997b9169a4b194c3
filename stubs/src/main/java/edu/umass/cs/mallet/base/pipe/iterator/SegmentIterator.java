/* Stands in for MALLET 0.4, which no registry serves; hands its work on to MALLET 2.0.8 (cc.mallet). */
package edu.umass.cs.mallet.base.pipe.iterator;

import edu.umass.cs.mallet.base.fst.Segment;
import edu.umass.cs.mallet.base.types.Instance;

import cc.mallet.fst.Transducer;

/** The segments that the model predicts for an instance. */
public class SegmentIterator extends cc.mallet.pipe.iterator.SegmentIterator {

	public SegmentIterator(Transducer model, Instance instance, Object[] segmentStartTags, Object[] segmentContinueTags) {
		super(model, instance, segmentStartTags, segmentContinueTags);
	}

	public Segment nextSegment() {
		cc.mallet.fst.Segment s = super.nextSegment();
		return new Segment(s.getInput(), s.getPredicted(), s.getTruth(), s.getStart(), s.getEnd(), s.getStartTag(), s.getInTag());
	}
}
