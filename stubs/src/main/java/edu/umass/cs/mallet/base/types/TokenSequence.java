/* Stands in for MALLET 0.4, which no registry serves; hands its work on to MALLET 2.0.8 (cc.mallet). */
package edu.umass.cs.mallet.base.types;

/** A sequence of tokens. */
public class TokenSequence extends cc.mallet.types.TokenSequence implements Sequence {

	private static final long serialVersionUID = 1L;

	public TokenSequence() {
		super();
	}

	public TokenSequence(int capacity) {
		super(capacity);
	}

	public Token getToken(int i) {
		return (Token) get(i);
	}
}
