/* Stands in for MALLET 0.4, which no registry serves; hands its work on to MALLET 2.0.8 (cc.mallet). */
package edu.umass.cs.mallet.base.types;

import cc.mallet.types.AlphabetCarrying;

import java.io.Serializable;

/** A sequence of Labels, one per position. */
public class LabelsSequence implements Sequence, AlphabetCarrying, Serializable {

	private static final long serialVersionUID = 1L;

	private Labels[] seq;

	public LabelsSequence(Labels[] seq) {
		this.seq = seq;
	}

	public int size() { return seq.length; }

	public Object get(int i) { return seq[i]; }

	public Labels getLabels(int i) { return seq[i]; }

	public cc.mallet.types.Alphabet getAlphabet() { return seq[0].get(0).getLabelAlphabet(); }

	public cc.mallet.types.Alphabet[] getAlphabets() { return new cc.mallet.types.Alphabet[] { getAlphabet() }; }
}
