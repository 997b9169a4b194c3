/*
 * For every token whose neighbour at the fixed offset "order" exists, each feature name on that
 * neighbour is copied onto the token as name + "@SOC@" + order with value 1.0, changing the
 * sequence in place.
 */
package de.fendedor.scai.bio.crf.pipe;

import edu.umass.cs.mallet.base.pipe.Pipe;
import edu.umass.cs.mallet.base.types.Instance;
import edu.umass.cs.mallet.base.types.Token;
import edu.umass.cs.mallet.base.types.TokenSequence;
import edu.umass.cs.mallet.base.util.PropertyList;

import java.io.Serializable;

public class SimpleOffsetConjunction extends Pipe implements Serializable
{
	private int order;
	private String orderString;
	private static final long serialVersionUID = -8181496981120670136L;
	String feature;
	public SimpleOffsetConjunction(String featureName, int order){
		this.feature=featureName;
		this.order = order;
		orderString = ""+order;
	}

	public Instance pipe(Instance carrier)
	{

		TokenSequence ts = (TokenSequence) carrier.getData();
		//for each token ...
		for (int i=0; i<ts.size(); i++){

			// The bounds check covers both signs of the offset: with order -1 the first token gets
			// nothing, and with order 2 the last two tokens get nothing.
			if (i+order<ts.size() && i+order>=0)
			{
				Token positional_token = ts.getToken(i+order);
				Token current_token = ts.getToken(i);
				PropertyList.Iterator iterator=positional_token.getFeatures().iterator();
				while (iterator.hasNext()) {
					iterator.next();

					String relationFeature=iterator.getKey();
					// Names already carrying "@SOC@" are skipped so copies do not chain; with
					// order -1, token i-1 already received its own copies earlier in this loop.
					if (! relationFeature.contains("@SOC@"))
						current_token.setFeatureValue(relationFeature+ "@SOC@" + orderString , 1.0);
				}

			}
		}
		return carrier;
	}

}
