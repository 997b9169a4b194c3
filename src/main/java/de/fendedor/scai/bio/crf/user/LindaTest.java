/*
 * Creates a LindaDisorder from a model path and then tags one sample sentence under the id "123".
 */
package de.fendedor.scai.bio.crf.user;

public class LindaTest {
	public static void main(String[] args) {
		String text = "this is a 1,2-dihydrochloride.";
		new LindaDisorder("/home/jdoe/workspace/Projects/INSPEC/INSPEC/CorpusAnal/data/IUPAC_Exp/IUPAC.model");
		LindaDisorder.tagline("123", text);
	}

}
