/*
 * Adds Serializable to the English lemmatizer; the constructor only calls the superclass
 * constructor and passes on any exception.
 */
package de.fendedor.scai.bio.crf.pipe;

import edu.northwestern.at.utils.corpuslinguistics.lemmatizer.EnglishLemmatizer;

import java.io.Serializable;

public class MySerializableEnglishLemmatizer extends EnglishLemmatizer implements Serializable {

	private static final long serialVersionUID = 1L;

	public MySerializableEnglishLemmatizer() throws Exception {
		super();
	}

}
