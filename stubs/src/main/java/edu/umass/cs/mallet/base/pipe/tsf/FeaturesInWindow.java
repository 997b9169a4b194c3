/* Stands in for MALLET 0.4, which no registry serves; hands its work on to MALLET 2.0.8 (cc.mallet). */
package edu.umass.cs.mallet.base.pipe.tsf;

import edu.umass.cs.mallet.base.pipe.Pipe;
import edu.umass.cs.mallet.base.types.Instance;

import java.util.regex.Pattern;

/** Copies the features that the regex matches from the tokens in the window, names prefixed. */
public class FeaturesInWindow extends Pipe {

	private static final long serialVersionUID = 1L;

	private cc.mallet.pipe.tsf.FeaturesInWindow features;

	public FeaturesInWindow(String namePrefix, int leftBoundaryOffset, int rightBoundaryOffset, Pattern featureRegex, boolean includeBeginEndBoundaries) {
		features = new cc.mallet.pipe.tsf.FeaturesInWindow(namePrefix, leftBoundaryOffset, rightBoundaryOffset, featureRegex, includeBeginEndBoundaries);
	}

	public Instance pipe(Instance carrier) {
		return (Instance) features.pipe(carrier);
	}
}
