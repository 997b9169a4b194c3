/* Stands in for MALLET 0.4, which no registry serves; hands its work on to MALLET 2.0.8 (cc.mallet). */
package edu.umass.cs.mallet.base.types;

/** A sequence of labels of one LabelAlphabet. */
public class LabelSequence extends cc.mallet.types.FeatureSequence implements Sequence {

	private static final long serialVersionUID = 1L;

	public LabelSequence(LabelAlphabet dict, int capacity) {
		super(dict, capacity);
	}

	public Label getLabelAtPosition(int pos) {
		return ((LabelAlphabet) getAlphabet()).lookupLabel(getIndexAtPosition(pos));
	}
}
