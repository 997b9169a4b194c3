/*
 * Checks each numbered tokenization strategy of Tokenizers, 1 to 5, on short samples and on one
 * shared text. The helper returns the space-joined tokens and asserts that they can all be found
 * again in the source text, in order.
 */
package de.fendedor.scai.bio.crf.util.tokenizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TokenizersTest {

	private static final String TEXT = "(IL-2R), p53-1 and (1,2-dihydro-2H-pyran).";

	private static String tokenize(int strategy, String text) {
		String tokens = new Tokenizers(strategy).tokenize(text);
		// every token stands verbatim in the text, in order, as Text2IOB finds it
		int pos = 0;
		for (String token : tokens.split(" ")) {
			// indexOf from pos finds the next place the token occurs; the trim check then fails if
			// any non-blank character was skipped, such as a dropped comma.
			int at = text.indexOf(token, pos);
			assertTrue(token + " not in " + text, at >= pos);
			assertEquals("", text.substring(pos, at).trim());
			pos = at + token.length();
		}
		return tokens;
	}

	@Test
	public void bc() {
		assertEquals("IL - 2 R ,", tokenize(1, "IL-2R,"));
		assertEquals("p 53 - 1", tokenize(1, "p53-1"));
		tokenize(1, TEXT);
	}

	@Test
	public void hivensTogether() {
		assertEquals("IL-2R ,", tokenize(2, "IL-2R,"));
		assertEquals("p 53", tokenize(2, "p53"));
		tokenize(2, TEXT);
	}

	@Test
	public void allTogether() {
		assertEquals("p53 - 1", tokenize(3, "p53-1"));
		tokenize(3, TEXT);
	}

	@Test
	public void wordfreak() {
		assertEquals("( IL-2 ) ,", tokenize(4, "(IL-2),"));
		// The leading blank and the tab disappear, and the ellipsis comes out as three separate
		// dots.
		assertEquals("a . . .", tokenize(4, " a\t... "));
		tokenize(4, TEXT);
	}

	@Test
	public void iupac() {
		assertEquals("( 1,2-dihydro-2H-pyran ) .", tokenize(5, "(1,2-dihydro-2H-pyran)."));
		// brackets with their partner inside the word stay
		assertEquals("(2-chloroethyl)amine ( see (R)-2-butanol )",
				tokenize(5, "(2-chloroethyl)amine (see (R)-2-butanol)"));
		tokenize(5, TEXT);
	}
}
