package de.fendedor.scai.bio.crf.pipe;

import edu.umass.cs.mallet.base.pipe.Pipe;
import edu.umass.cs.mallet.base.types.Instance;
import edu.umass.cs.mallet.base.types.Token;
import edu.umass.cs.mallet.base.types.TokenSequence;

import java.io.Serializable;

/**
 * Gives each token its text and its word classes as features: "W=IL2" for the text,
 * "WC=AA0" for the word class (capital letters become A, small letters a, digits 0, other
 * characters stay) and "BWC=A0" for the brief word class, in which each run of one character
 * is collapsed to one.
 */
public class AbnerFeatures extends Pipe implements Serializable {

	private static final long serialVersionUID = 4417245862311749651L;

	boolean wordAsClass;
	boolean wordClass;
	boolean doBriefWordClass;

	/**
	 * @param wordAsClass give the W= feature
	 * @param wordClass give the WC= feature
	 * @param doBriefWordClass give the BWC= feature
	 */
	public AbnerFeatures(boolean wordAsClass, boolean wordClass, boolean doBriefWordClass) {
		this.wordAsClass = wordAsClass;
		this.wordClass = wordClass;
		this.doBriefWordClass = doBriefWordClass;
	}

	public Instance pipe(Instance carrier) {
		TokenSequence ts = (TokenSequence) carrier.getData();
		for (int i = 0; i < ts.size(); i++) {
			Token t = ts.getToken(i);
			String text = t.getText();
			String wc = text.replaceAll("\\p{Lu}", "A").replaceAll("\\p{Ll}", "a").replaceAll("\\p{Nd}", "0");
			if (wordAsClass)
				t.setFeatureValue("W=" + text, 1.0);
			if (wordClass)
				t.setFeatureValue("WC=" + wc, 1.0);
			if (doBriefWordClass)
				t.setFeatureValue("BWC=" + wc.replaceAll("(.)\\1+", "$1"), 1.0);
		}
		return carrier;
	}

}
