package de.fendedor.scai.bio.crf.pipe;

import edu.umass.cs.mallet.base.pipe.Pipe;
import edu.umass.cs.mallet.base.types.Instance;
import edu.umass.cs.mallet.base.types.TokenSequence;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.Serializable;
import java.util.Scanner;
import java.util.Vector;
import java.util.regex.Pattern;

/**
 * Lexicon of regular expressions: each line of the file is an entry of one or more regular
 * expressions separated by spaces, one for each token. Every token of a run of consecutive
 * tokens that an entry matches one for one gets the feature; the entry "[0-9]+ h" marks both
 * tokens of "24 h".
 */
public class RegexDicTrieLexiconMembership extends Pipe implements Serializable {

	private static final long serialVersionUID = 7530196207615523482L;

	String name;
	File lexicon;
	boolean ignoreCase;
	Vector<Pattern[]> entries = new Vector<Pattern[]>();

	/**
	 * @param name the feature
	 * @param lexicon one entry a line
	 * @param ignoreCase match regardless of case
	 * @throws FileNotFoundException if there is no lexicon
	 */
	public RegexDicTrieLexiconMembership(String name, File lexicon, boolean ignoreCase) throws FileNotFoundException {
		this.name = name;
		this.lexicon = lexicon;
		this.ignoreCase = ignoreCase;
		Scanner scanner = new Scanner(lexicon);
		while (scanner.hasNextLine()) {
			String[] regexes = scanner.nextLine().trim().split("\\s+");
			Pattern[] entry = new Pattern[regexes.length];
			for (int i = 0; i < regexes.length; i++)
				entry[i] = Pattern.compile(regexes[i], ignoreCase ? Pattern.CASE_INSENSITIVE : 0);
			entries.add(entry);
		}
		scanner.close();
	}

	public Instance pipe(Instance carrier) {
		TokenSequence ts = (TokenSequence) carrier.getData();
		for (int i = 0; i < ts.size(); i++) {
			for (Pattern[] entry : entries) {
				int n = 0;
				while (n < entry.length && i + n < ts.size()
						&& entry[n].matcher(ts.getToken(i + n).getText()).matches())
					n++;
				if (n == entry.length) {
					for (int j = i; j < i + n; j++)
						ts.getToken(j).setFeatureValue(name, 1.0);
				}
			}
		}
		return carrier;
	}

	public String getName() {
		return name;
	}

	public File getLexicon() {
		return lexicon;
	}

	public boolean isIgnoreCase() {
		return ignoreCase;
	}

}
