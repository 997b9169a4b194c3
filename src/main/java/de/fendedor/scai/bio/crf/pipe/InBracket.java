package de.fendedor.scai.bio.crf.pipe;

import edu.umass.cs.mallet.base.pipe.Pipe;
import edu.umass.cs.mallet.base.types.Instance;
import edu.umass.cs.mallet.base.types.TokenSequence;

import java.io.Serializable;
import java.util.Vector;

/**
 * Gives a feature to every token between an opening bracket token and its closing partner,
 * "(" with ")" and "[" with "]"; in "( a [ b ] c ) d" the tokens a, [, b, ], c get it, the
 * outer brackets and d do not.
 */
public class InBracket extends Pipe implements Serializable {

	private static final long serialVersionUID = -2806215583094425517L;

	String name;
	boolean ignoreCase;

	public InBracket(String name, boolean ignoreCase) {
		this.name = name;
		this.ignoreCase = ignoreCase;
	}

	public Instance pipe(Instance carrier) {
		TokenSequence ts = (TokenSequence) carrier.getData();
		// positions of the opening brackets not closed yet
		Vector<Integer> open = new Vector<Integer>();
		for (int i = 0; i < ts.size(); i++) {
			String text = ts.getToken(i).getText();
			if (text.equals("(") || text.equals("[")) {
				open.add(i);
			} else if (!open.isEmpty()
					&& (text.equals(")") && ts.getToken(open.lastElement()).getText().equals("(")
					|| text.equals("]") && ts.getToken(open.lastElement()).getText().equals("["))) {
				// a closing bracket without its partner on top is not a closing partner
				for (int j = open.remove(open.size() - 1) + 1; j < i; j++)
					ts.getToken(j).setFeatureValue(name, 1.0);
			}
		}
		return carrier;
	}

	public String getName() {
		return name;
	}

	public boolean isIgnoreCase() {
		return ignoreCase;
	}

}
