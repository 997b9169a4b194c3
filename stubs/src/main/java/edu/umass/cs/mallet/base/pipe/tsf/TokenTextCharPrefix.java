/* Stands in for MALLET 0.4, which no registry serves; hands its work on to MALLET 2.0.8 (cc.mallet). */
package edu.umass.cs.mallet.base.pipe.tsf;

import edu.umass.cs.mallet.base.pipe.Pipe;
import edu.umass.cs.mallet.base.types.Instance;

/** Gives every token its prefix of the length given. */
public class TokenTextCharPrefix extends Pipe {

	private static final long serialVersionUID = 1L;

	private cc.mallet.pipe.tsf.TokenTextCharPrefix features;

	public TokenTextCharPrefix(String prefix, int prefixLength) {
		features = new cc.mallet.pipe.tsf.TokenTextCharPrefix(prefix, prefixLength);
	}

	public Instance pipe(Instance carrier) {
		return (Instance) features.pipe(carrier);
	}
}
