/*
 * Replaces each token's text with its Snowball English stem and sets a newly built sequence of
 * plain text-only tokens as the instance data, so features or properties on the original tokens
 * are not carried over.
 */
package de.fendedor.scai.bio.crf.pipe;

import edu.umass.cs.mallet.base.pipe.Pipe;
import edu.umass.cs.mallet.base.types.Instance;
import edu.umass.cs.mallet.base.types.Token;
import edu.umass.cs.mallet.base.types.TokenSequence;

import org.tartarus.snowball.ext.EnglishStemmer;

public class SnowBallStemmingPipe extends Pipe {

    private static final long serialVersionUID = 1L;
    private EnglishStemmer stemmer = new EnglishStemmer();

    public Instance pipe(Instance carrier) {
	TokenSequence sequence = (TokenSequence) carrier.getData();
	TokenSequence stemmedSequence = new TokenSequence(sequence.size());
	for (int i = 0; i < sequence.size(); i++) {
	    Token token = (Token) sequence.get(i);
	    String tokentext = token.getText();
	    tokentext = stem(tokentext);
	    Token stemmedToken = new Token(tokentext);
	    stemmedSequence.add(stemmedToken);
	}
	carrier.setData(stemmedSequence);
	return carrier;
    }

    /**
     * The shared stemmer keeps the word between setCurrent and getCurrent, so calls must not
     * overlap; stem() runs four times, each time on the previous result.
     */
    private String stem(String s) {
	stemmer.setCurrent(s);
	stemmer.stem();
	stemmer.stem();
	stemmer.stem();
	stemmer.stem();
	return stemmer.getCurrent();
    }
}
