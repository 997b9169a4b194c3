package de.fendedor.scai.bio.crf.pipe;

import de.fendedor.scai.bio.crf.pipe.util.AdditionalInformationSource;

import edu.umass.cs.mallet.base.pipe.Pipe;
import edu.umass.cs.mallet.base.types.Instance;
import edu.umass.cs.mallet.base.types.LabelAlphabet;
import edu.umass.cs.mallet.base.types.LabelSequence;
import edu.umass.cs.mallet.base.types.Token;
import edu.umass.cs.mallet.base.types.TokenSequence;

/***
 * a class to transform the corpus in which the data is in the IOB format with the offsets to a mallet format for
 * CRF
 * 
 * 
 */
public class IOBwithOffsets2TokenAndFeatureSequence extends Pipe {
    private static final long serialVersionUID = 1L;

    public IOBwithOffsets2TokenAndFeatureSequence() {
        super(null, LabelAlphabet.class);
    }

    /**
     * reads an instance in given IOB-format and sets TokenSequence, LabelSequence and an
     * AdditionalInformationSource accordingly.
     * 
     * @param carrier
     *            data: token, left offset, right offset and label are tab separated, the
     *            label is introduced by a preceding "|"; target: one per data line;
     *            comments are preceeded by ###
     * 
     * @return carrier
     */
    @Override
    public Instance pipe(Instance carrier) {
        AdditionalInformationSource ais = new AdditionalInformationSource();
        StringBuffer tokenisedText = new StringBuffer();
        String alllines = ((String) carrier.getData());

        // Unlike the comments pipe, this splits on "\n" only.
        String[] lines = alllines.trim().split("\n");

        TokenSequence data = new TokenSequence(lines.length);

        LabelSequence target = new LabelSequence((LabelAlphabet) getTargetAlphabet(), lines.length);
        for (String l : lines) {
            if (l.startsWith("### ")) {
                ais.addLine(l.substring(l.indexOf(' ') + 1));
            } else {

                // Expects tab-separated token, left offset, right offset and label.
                String[] stuff = l.trim().split("[\t]");

                String token = stuff[0];
                String label = null;
                try {
                    // A fourth field without "|" becomes label O; a missing fourth field prints
                    // the line and fails the instance.
                    label = stuff[3].startsWith("|") ? stuff[3] : "|O";
                } catch (Exception e) {
                    System.err.println(l);
                    throw e;
                }

                if (label.startsWith("|")) {
                    label = label.substring(1);
                }

                // Offsets must be integers; otherwise parseInt throws and the instance fails.
                int left = Integer.parseInt(stuff[1]);
                int right = Integer.parseInt(stuff[2]);
                // Left and right offset lists grow in step with the token sequence, one entry per
                // data line.
                ais.getLeft().add(left);
                ais.getRight().add(right);

                Token t = new Token(token);

                data.add(t);
                target.add(label);
                tokenisedText.append(t.getText() + " ");
            }
        }

        ais.setTokenisedString(tokenisedText.toString());

        carrier.setData(data);
        carrier.setTarget(target);
        carrier.setSource(ais);

        return carrier;

    }
}
