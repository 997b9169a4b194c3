/* Stands in for MALLET 0.4, which no registry serves; hands its work on to MALLET 2.0.8 (cc.mallet). */
package edu.umass.cs.mallet.base.types;

import java.io.Serializable;

/** One entry of a LabelAlphabet. */
public class Label implements Serializable {

	private static final long serialVersionUID = 1L;

	private Object entry;
	private LabelAlphabet dictionary;

	Label(Object entry, LabelAlphabet dictionary) {
		this.entry = entry;
		this.dictionary = dictionary;
	}

	public Object getEntry() { return entry; }

	public LabelAlphabet getLabelAlphabet() { return dictionary; }

	public String toString() { return entry.toString(); }
}
