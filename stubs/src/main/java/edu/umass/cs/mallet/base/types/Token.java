/* Stands in for MALLET 0.4, which no registry serves; hands its work on to MALLET 2.0.8 (cc.mallet). */
package edu.umass.cs.mallet.base.types;

/** A token: its text and its features. */
public class Token extends cc.mallet.types.Token {

	private static final long serialVersionUID = 1L;

	public Token(String text) {
		super(text);
	}
}
