/* Stands in for MALLET 0.4, which no registry serves; hands its work on to MALLET 2.0.8 (cc.mallet). */
package edu.umass.cs.mallet.base.pipe.tsf;

import edu.umass.cs.mallet.base.pipe.Pipe;
import edu.umass.cs.mallet.base.types.Instance;

import java.util.regex.Pattern;

/** Gives the feature to every token whose text the regex matches. */
public class RegexMatches extends Pipe {

	private static final long serialVersionUID = 1L;

	private cc.mallet.pipe.tsf.RegexMatches features;

	private String feature;
	private Pattern regex;

	public RegexMatches(String featureName, Pattern regex) {
		this.feature = featureName;
		this.regex = regex;
		features = new cc.mallet.pipe.tsf.RegexMatches(featureName, regex);
	}

	public String getFeature() {
		return feature;
	}

	public Pattern getRegex() {
		return regex;
	}

	public Instance pipe(Instance carrier) {
		return (Instance) features.pipe(carrier);
	}
}
