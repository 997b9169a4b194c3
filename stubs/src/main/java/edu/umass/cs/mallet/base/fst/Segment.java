/* Stands in for MALLET 0.4, which no registry serves; hands its work on to MALLET 2.0.8 (cc.mallet). */
package edu.umass.cs.mallet.base.fst;

import cc.mallet.types.Sequence;

/** A segment of a predicted sequence, from start to end, with its tags and confidence. */
public class Segment extends cc.mallet.fst.Segment {

	public Segment(Sequence input, Sequence pred, Sequence truth, int start, int end, Object startTag, Object inTag) {
		super(input, pred, truth, start, end, startTag, inTag);
	}
}
