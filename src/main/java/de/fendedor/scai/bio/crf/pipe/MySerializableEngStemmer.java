/*
 * Adds Serializable to the Snowball English stemmer, with no other change.
 */
package de.fendedor.scai.bio.crf.pipe;

import java.io.Serializable;

import org.tartarus.snowball.ext.EnglishStemmer;

public class MySerializableEngStemmer extends EnglishStemmer implements Serializable {

	private static final long serialVersionUID = 1L;

}
