/* Stands in for MALLET 0.4, which no registry serves; hands its work on to MALLET 2.0.8 (cc.mallet). */
package edu.umass.cs.mallet.grmm.learning.templates;

/** Skip-chain edges between tokens with the same word feature. */
public class SimilarTokensTemplate extends cc.mallet.grmm.learning.templates.SimilarTokensTemplate {

	private static final long serialVersionUID = 1L;

	public SimilarTokensTemplate(int factor) {
		super(factor);
	}
}
