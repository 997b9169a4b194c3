/*
 * Adds a feature named LEMMA= followed by the lemma, with value 1, to every token of an instance.
 * The tokens are changed in place and the same carrier is returned. The carrier's data must
 * already be a TokenSequence. Each token and its lemma are also printed to standard output.
 */
package de.fendedor.scai.bio.crf.pipe;

import edu.umass.cs.mallet.base.pipe.Pipe;
import edu.umass.cs.mallet.base.types.Instance;
import edu.umass.cs.mallet.base.types.Token;
import edu.umass.cs.mallet.base.types.TokenSequence;

import java.io.Serializable;

/**
 * A mallet pipe to lemmatise tokens in a mallet instance
 * 
 */
public class DragonLemmatise extends Pipe implements Serializable {
    private static final long serialVersionUID = 8830L;

    /**
     * Built once per pipe and reused for every token of every instance.
     */
    private SerializableDragonLemmatiser lemmatiser;

    public DragonLemmatise() {
        // The lemmatiser's data folder is the system property dragon.lemmatiser, if set.
        lemmatiser = new SerializableDragonLemmatiser(System.getProperty("dragon.lemmatiser", "/home/user/eclipse_workspace/BANNER/nlpdata/lemmatiser"), false, false);

    }

    public Instance pipe(Instance carrier) {
        TokenSequence sequence = (TokenSequence) carrier.getData();
        for (int i = 0; i < sequence.size(); i++) {
            Token token = (Token) sequence.get(i);
            String tokentext = token.getText();

            // A token that keeps its own form still gets a LEMMA feature with that text.
            String lemmatizedtext = lemmatiser.lemmatize(tokentext);

            System.out.println(tokentext+ ": on lemmatization:\t"
                    + lemmatizedtext);
            token.setFeatureValue("LEMMA=" + lemmatizedtext, 1);
        }
        return carrier;
    }

}
