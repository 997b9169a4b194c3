package de.fendedor.scai.bio.crf.pipe;

import edu.umass.cs.mallet.base.pipe.Pipe;
import edu.umass.cs.mallet.base.types.Instance;
import edu.umass.cs.mallet.base.types.LabelAlphabet;
import edu.umass.cs.mallet.base.types.LabelSequence;
import edu.umass.cs.mallet.base.types.Token;
import edu.umass.cs.mallet.base.types.TokenSequence;

import java.util.Vector;

/** Takes an instance with a String data and extracts one token per line as the 
 * TokenSequence. The first space separated column should be the token itself 
 * and all following columns should be the features.
 * 
 * The target is set to the fifth column after the token if it starts
 * with a |, otherwise the target is the empty label.
 *
 */
public class Input2TokenAndFeatureSequence extends Pipe {

	
	private static final long serialVersionUID = 1L;

	public Input2TokenAndFeatureSequence() {
		super(null, LabelAlphabet.class);
	}

	@Override
	public Instance pipe(Instance carrier) {
		String allLines = (String)carrier.getData();
		// Lines are split on the platform line separator; an empty input yields a single empty
		// token with an empty label.
		String [] lines = allLines.trim().split(System.getProperty("line.separator"));
		
		TokenSequence data = new TokenSequence(lines.length);
		LabelSequence target = new LabelSequence((LabelAlphabet) getTargetAlphabet(), lines.length);
		StringBuffer source = new StringBuffer();
		for (String l : lines) {
			String []stufftmp=l.trim().split(" ");
			Vector<String> stuff = new Vector<String>();
			for (String s: stufftmp){
				stuff.add(s);
			}
			String token = stuff.get(0);
			stuff.remove(0);
			// Index 4 after removing the token is the sixth column: "benzene F1 F2 F3 F4 |B-X"
			// gives token benzene, features F1 to F4 and label B-X with the leading | stripped.
			String label = ((stuff.size() > 4 && stuff.get(4).startsWith("|")) ? stuff.get(4) : "");
			if (stuff.size() > 4 && stuff.get(4).startsWith("|")){
				stuff.remove(label);
				label = label.substring(1);
			}
			
			final String[] features = stuff.toArray(new String[stuff.size()]);
			Token t = new Token(token);
			for (String f : features) {
				t.setFeatureValue(f, 1.0);
			}
			data.add(t);
			target.add(label);
			// Source becomes the token texts, each followed by one space.
			source.append(t.getText());
			source.append(" ");
			
		}
		carrier.setData(data);
		carrier.setTarget(target);
		carrier.setSource(source);
		return carrier;
	}

}
