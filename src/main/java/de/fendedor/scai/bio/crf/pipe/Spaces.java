/*
 * Marks tokens that touch a neighbour with no gap, using per-token character offsets from the
 * instance source, which must be an AdditionalInformationSource with at least one left and right
 * entry per token. A token gets name+"_FRONT" when the previous token ends where it starts, and
 * name+"_BACK" when the next token starts where it ends.
 */
package de.fendedor.scai.bio.crf.pipe;

import de.fendedor.scai.bio.crf.pipe.util.AdditionalInformationSource;

import edu.umass.cs.mallet.base.pipe.Pipe;
import edu.umass.cs.mallet.base.types.Instance;
import edu.umass.cs.mallet.base.types.Token;
import edu.umass.cs.mallet.base.types.TokenSequence;

import java.io.Serializable;
import java.util.Vector;

public class Spaces extends Pipe implements Serializable {

	private static final long serialVersionUID = -1352206368658644617L;

	String name;
	int[] thresholds;

	public Spaces(String name) {
		this.name = name;
	}

	public Instance pipe(Instance carrier) {
		TokenSequence ts = (TokenSequence) carrier.getData();
		Vector<Integer> left = ((AdditionalInformationSource)carrier.getSource()).getLeft();
		Vector<Integer> right = ((AdditionalInformationSource)carrier.getSource()).getRight();
		// for each token ...

		for (int i = 0; i < ts.size(); i++) {
			Token t = ts.getToken(i);

			// -1 stands for "no previous token", so the first token only matches if its own left
			// offset is also -1.
			int lastRight = -1;
			int currentLeft = left.get(i);
			if (i > 0) {
				lastRight = right.get(i - 1);
			}
			// Example: IL(0,2), -(2,3) and 2(3,4) give the hyphen both features, IL only _BACK and
			// 2 only _FRONT.
			if (lastRight == currentLeft)
				t.setFeatureValue(name + "_FRONT", 1.0);

			int nextLeft = -1;
			int currentRight = right.get(i);
			if (i < ts.size() - 1) {
				nextLeft = left.get(i + 1);
			}
			if (nextLeft == currentRight)
				t.setFeatureValue(name + "_BACK", 1.0);

		}

		return carrier;
	}

	public String getName() {
		return name;
	}

}
