package de.fendedor.scai.bio.crf.pipe;

import edu.umass.cs.mallet.base.pipe.Pipe;
import edu.umass.cs.mallet.base.types.Instance;
import edu.umass.cs.mallet.base.types.Token;
import edu.umass.cs.mallet.base.types.TokenSequence;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.regex.Pattern;

/**
 * Feature which is true, if the regex matches the 
 * token at a certain position
 * 
 *
 */
public class RegExAtPosition extends Pipe implements Serializable {
	int position;
	private static final long serialVersionUID = -8181496981120670136L;
	Pattern regex;
	String feature;
	
	public RegExAtPosition(String featureName, Pattern regex, int position) {
		feature = featureName;
		this.regex = regex;
		this.position = position;
	}

	
	
	@Override
	public Instance pipe(Instance carrier) {
		TokenSequence ts = (TokenSequence) carrier.getData();
		for(int i=0;i<ts.size();i++ ){
			// Offsets that reach outside the sequence are skipped, so with position -1 the first
			// token never gets the feature.
			if (i+position < ts.size() && i+position >= 0){
				Token positional_token = ts.getToken(i+position);
				Token current_token = ts.getToken(i);
				if(regex.matcher(positional_token.getText()).matches()){
					// The feature goes on the current token, not the tested one: position 1 marks
					// a token whose right neighbour matches.
					current_token.setFeatureValue(feature, 1);
				}
			}
		}
		return carrier;
	}
	
	
	/**
	 * Writes a version int, then regex, feature and position; readObject must read them back in
	 * this same order.
	 */
	private void writeObject(ObjectOutputStream out) throws IOException
	{
		out.writeInt(0); // format version
		out.writeObject(regex);
		out.writeObject(feature);
		out.writeInt(position);
	}
	
	
	
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
	{
		in.readInt(); // format version, not used
		regex = (Pattern) in.readObject(); 
		feature = (String) in.readObject();
		position = in.readInt();
	}
}
