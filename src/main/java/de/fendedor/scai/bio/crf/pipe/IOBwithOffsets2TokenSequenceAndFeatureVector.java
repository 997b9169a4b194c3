package de.fendedor.scai.bio.crf.pipe;

import edu.umass.cs.mallet.base.pipe.Pipe;
import edu.umass.cs.mallet.base.types.Instance;
import edu.umass.cs.mallet.base.types.LabelAlphabet;
import edu.umass.cs.mallet.base.types.Token;
import edu.umass.cs.mallet.base.types.TokenSequence;

/**
 * class to convert the IOB formatted data into a format to train for NER systems such as mallet
 * 
 * 
 * 
 */
public class IOBwithOffsets2TokenSequenceAndFeatureVector extends Pipe {
    private static final long serialVersionUID = 1L;

    private LabelAlphabet alphabet;

    /**
     * constructor to convert the data into format required for model training for mallet
     * 
     * @param alphabet
     *            target alphabet; label 0 marks instances containing an entity, label 1 those without
     */
    public IOBwithOffsets2TokenSequenceAndFeatureVector(LabelAlphabet alphabet) {
        super(null, alphabet);
        this.alphabet = alphabet;
    }

    /**
     * method to convert the data into the format required to train the data for variety of NER systems
     * 
     * @param carrier
     *            object
     * @return carrier with the token sequence as data and, as target, label 0 if any token carries a
     *         "B-" label, otherwise label 1
     */

    
    public Instance pipe(Instance carrier) {

        String allLines = ((String) carrier.getData());

        String[] lines = allLines.trim().split("\n"); // split each entry of the corpus into separate
        // lines
        TokenSequence data = new TokenSequence(lines.length);
        boolean labelExisting = false;

        for (String l : lines) {
            // Any line starting with "###" is skipped, with or without a following space.
            if (l.startsWith("###")) {
                continue;
            } else {

                String[] stuff = l.trim().split("[\t]"); // split token, offsets and label into array of
                // strings

                String token = stuff[0];

                String label = null;

                // A fourth field is required here; a line with fewer fields throws.
                label = stuff[3].startsWith("|") ? stuff[3] : "|O";

                if (label.startsWith("|")) {
                    label = label.substring(1);
                }
                Token t = new Token(token);

                data.add(t);
                // One "B-" label anywhere marks the whole instance; I- labels alone do not.
                if (label.startsWith("B-"))
                    labelExisting = true;

            }

        }

        carrier.setData(data);

        // Label 0 means the instance has an entity start, label 1 means it has none, so the
        // alphabet must be ordered that way.
        if (labelExisting)
            carrier.setTarget(alphabet.lookupLabel(0));
        else
            carrier.setTarget(alphabet.lookupLabel(1));

        return carrier;

    }

}
