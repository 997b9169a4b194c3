/* Stands in for MALLET 0.4, which no registry serves; hands its work on to MALLET 2.0.8 (cc.mallet). */
package edu.umass.cs.mallet.base.types;

import java.util.ArrayList;

/** An alphabet of labels; each entry has one Label. */
public class LabelAlphabet extends Alphabet {

	private static final long serialVersionUID = 1L;

	private ArrayList<Label> labels = new ArrayList<Label>();

	public int lookupIndex(Object entry, boolean addIfNotPresent) {
		int index = super.lookupIndex(entry, addIfNotPresent);
		while (index >= labels.size())
			labels.add(new Label(lookupObject(labels.size()), this));
		return index;
	}

	public Label lookupLabel(int labelIndex) {
		return labels.get(labelIndex);
	}
}
