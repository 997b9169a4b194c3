package de.fendedor.scai.bio.crf.pipe;

import edu.umass.cs.mallet.base.pipe.Pipe;
import edu.umass.cs.mallet.base.types.Instance;
import edu.umass.cs.mallet.base.types.Token;
import edu.umass.cs.mallet.base.types.TokenSequence;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.Serializable;
import java.util.HashSet;
import java.util.Scanner;

/**
 * Gives a feature to each token with a three-character piece on a list of character trigrams:
 * with "ase" on the list, "kinase" gets it, "kin" does not.
 */
public class ContainsLowFreqTriGram extends Pipe implements Serializable {

	private static final long serialVersionUID = -5092871466305224153L;

	String name;
	boolean ignoreCase;
	HashSet<String> trigrams = new HashSet<String>();

	/**
	 * @param name the feature
	 * @param list one trigram a line
	 * @param ignoreCase compare the trigrams and the tokens lower-cased
	 * @throws FileNotFoundException if there is no list
	 */
	public ContainsLowFreqTriGram(String name, File list, boolean ignoreCase) throws FileNotFoundException {
		this.name = name;
		this.ignoreCase = ignoreCase;
		Scanner scanner = new Scanner(list);
		while (scanner.hasNextLine()) {
			String trigram = scanner.nextLine();
			trigrams.add(ignoreCase ? trigram.toLowerCase() : trigram);
		}
		scanner.close();
	}

	public Instance pipe(Instance carrier) {
		TokenSequence ts = (TokenSequence) carrier.getData();
		for (int i = 0; i < ts.size(); i++) {
			Token t = ts.getToken(i);
			String text = ignoreCase ? t.getText().toLowerCase() : t.getText();
			for (int j = 0; j + 3 <= text.length(); j++) {
				if (trigrams.contains(text.substring(j, j + 3))) {
					t.setFeatureValue(name, 1.0);
					break;
				}
			}
		}
		return carrier;
	}

}
