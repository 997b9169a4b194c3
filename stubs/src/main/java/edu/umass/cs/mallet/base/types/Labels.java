/* Stands in for MALLET 0.4, which no registry serves; hands its work on to MALLET 2.0.8 (cc.mallet). */
package edu.umass.cs.mallet.base.types;

import java.io.Serializable;

/** The labels of one position. */
public class Labels implements Serializable {

	private static final long serialVersionUID = 1L;

	private Label[] labels;

	public Labels(Label[] labels) {
		this.labels = labels;
	}

	public int size() { return labels.length; }

	public Label get(int i) { return labels[i]; }
}
