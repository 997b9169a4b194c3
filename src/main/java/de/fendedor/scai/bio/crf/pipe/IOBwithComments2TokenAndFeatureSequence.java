/*
 * Parses one multi-line IOB block into token features, labels and side information. Comment lines
 * go to an AdditionalInformationSource. Every other line becomes a Token with binary features,
 * plus a label added to the target sequence at the same position. The token texts, joined by
 * spaces, are stored in the same source, which is attached to the carrier as its source.
 */
package de.fendedor.scai.bio.crf.pipe;

import de.fendedor.scai.bio.crf.pipe.util.AdditionalInformationSource;

import edu.umass.cs.mallet.base.pipe.Pipe;
import edu.umass.cs.mallet.base.types.Instance;
import edu.umass.cs.mallet.base.types.LabelAlphabet;
import edu.umass.cs.mallet.base.types.LabelSequence;
import edu.umass.cs.mallet.base.types.Token;
import edu.umass.cs.mallet.base.types.TokenSequence;

import java.util.Vector;

public class IOBwithComments2TokenAndFeatureSequence extends Pipe {
    private static final long serialVersionUID = 1L;

    public IOBwithComments2TokenAndFeatureSequence() {
        super(null, LabelAlphabet.class);
    }

    /**
     * reads an instance in given IOB-format and sets TokenSequence, LabelSequence and an
     * AdditionalInformationSource accordingly.
     * 
     * @param carrier
     *            data: token and features are whitespace separated, the label is introduced by a
     *            preceding "|" after the last feature; target: one per data line;
     *            comments are preceeded by ###
     * 
     * @return carrier
     */
    @Override
    public Instance pipe(Instance carrier) {
        AdditionalInformationSource informationSource = new AdditionalInformationSource();
        StringBuffer tokenisedText = new StringBuffer();
        String allLines = ((String) carrier.getData());
        // Splits on the platform line separator, so text with other line endings stays one line.
        String[] lines = allLines.trim().split(System.getProperty("line.separator"));
        TokenSequence data = new TokenSequence(lines.length);
        LabelSequence target = new LabelSequence((LabelAlphabet) getTargetAlphabet(), lines.length);
        for (String l : lines) {
            // Only "### " with a space counts as a comment. "###x" is read as a data line.
            if (l.startsWith("### ")) {
                // Keeps the text after the first space, dropping the marker.
                informationSource.addLine(l.substring(l.indexOf(' ') + 1));
            } else {
                String[] parts = l.trim().split("[ \t]+");
                Vector<String> stuff = new Vector<String>();
                for (String s : parts) {
                    stuff.add(s);
                }

                String token = stuff.get(0);
                stuff.remove(0);
                // Example: "p53 NN CAP |B-GENE" gives token p53, features NN and CAP, and label
                // B-GENE. A line without a trailing "|" field gets label "" and keeps all its
                // fields as features.
                String label = stuff.size() > 0 && stuff.lastElement().startsWith("|") ? stuff.lastElement() : "";
                if (stuff.size() > 0 && stuff.lastElement().startsWith("|")) {
                    stuff.remove(label);
                    label = label.substring(1);
                }
                String[] features = stuff.toArray(new String[stuff.size()]);

                Token t = new Token(token);
                for (String f : features) {
                    t.setFeatureValue(f, 1d);
                }
                data.add(t);
                target.add(label);
                // Each token adds a trailing space, so the stored string ends with one.
                tokenisedText.append(t.getText() + " ");
            }
        }

        informationSource.setTokenisedString(tokenisedText.toString());
        carrier.setData(data);
        carrier.setTarget(target);
        carrier.setSource(informationSource);

        return carrier;

    }
}
