/*
 * Stands in for the English lemmatizer of Northwestern's corpus linguistics utilities, which no
 * registry serves; the project calls only its constructor.
 */
package edu.northwestern.at.utils.corpuslinguistics.lemmatizer;

public class EnglishLemmatizer {

	public EnglishLemmatizer() throws Exception {
	}
}
