/*
 * Stands in for the Dragon toolkit's English lemmatiser, which no registry serves; hands each word
 * on to Stanford CoreNLP's Morphology, which needs no data folder.
 */
package dragon.nlp.tool.lemmatiser;

import edu.stanford.nlp.process.Morphology;

public class EngLemmatiser {

	private Morphology morphology = new Morphology();

	public EngLemmatiser() {
	}

	/** The data folder and the options are not needed by Morphology. */
	public EngLemmatiser(String dataFolder, boolean option1, boolean option2) {
	}

	/** The base form of the word. */
	public String lemmatize(String word) {
		return morphology.stem(word);
	}
}
