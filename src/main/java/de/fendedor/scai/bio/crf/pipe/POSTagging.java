package de.fendedor.scai.bio.crf.pipe;

import edu.umass.cs.mallet.base.pipe.Pipe;
import edu.umass.cs.mallet.base.types.Instance;
import edu.umass.cs.mallet.base.types.TokenSequence;

import java.io.Serializable;

/**
 * Gives each token the feature "POS=" + its part of speech tag. The tags are not computed
 * here: each token takes the next one of the tags handed to CalculateindexforPOS.getTags, so
 * the tags must come in the same order as the tokens pass this pipe.
 */
public class POSTagging extends Pipe implements Serializable {

	private static final long serialVersionUID = 6920318530126713502L;

	public Instance pipe(Instance carrier) {
		TokenSequence ts = (TokenSequence) carrier.getData();
		for (int i = 0; i < ts.size(); i++) {
			ts.getToken(i).setFeatureValue("POS=" + CalculateindexforPOS.summate(i), 1.0);
		}
		return carrier;
	}

}
