/* Stands in for MALLET 0.4, which no registry serves; hands its work on to MALLET 2.0.8 (cc.mallet). */
package edu.umass.cs.mallet.base.pipe;

import edu.umass.cs.mallet.base.types.Instance;

/** Lower-cases the text of every token. */
public class TokenSequenceLowercase extends Pipe {

	private static final long serialVersionUID = 1L;

	private cc.mallet.pipe.TokenSequenceLowercase lowercase = new cc.mallet.pipe.TokenSequenceLowercase();

	public Instance pipe(Instance carrier) {
		return (Instance) lowercase.pipe(carrier);
	}
}
