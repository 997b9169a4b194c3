/*
 * Runs single feature pipes over hand-made token sequences and reads back one feature per token.
 * The cases are Abner word classes, bracket nesting, regex and trigram lexicons, missing list
 * files, and POS tags drawn from a static list that is shared across pipe instances.
 */
package de.fendedor.scai.bio.crf.pipe;

import static org.junit.Assert.assertEquals;

import edu.umass.cs.mallet.base.pipe.Pipe;
import edu.umass.cs.mallet.base.types.Instance;
import edu.umass.cs.mallet.base.types.Token;
import edu.umass.cs.mallet.base.types.TokenSequence;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Test;

public class FeaturePipesTest {

	/** Runs the pipe over the tokens and gives the value of the feature on each, as "1 0 ...". */
	private static String run(Pipe pipe, String feature, String... tokens) {
		TokenSequence ts = new TokenSequence(tokens.length);
		for (String token : tokens)
			ts.add(new Token(token));
		pipe.pipe(new Instance(ts, null, null, null));
		StringBuffer values = new StringBuffer();
		for (int i = 0; i < ts.size(); i++)
			values.append(i > 0 ? " " : "").append((int) ts.getToken(i).getFeatureValue(feature));
		return values.toString();
	}

	private static File file(String content) throws IOException {
		File f = File.createTempFile("list", ".txt");
		f.deleteOnExit();
		Files.write(f.toPath(), content.getBytes("UTF-8"));
		return f;
	}

	@Test
	public void abnerFeaturesGivesOnlyTheClassesAskedFor() {
		AbnerFeatures abner = new AbnerFeatures(false, true, true);
		assertEquals("1", run(abner, "WC=AA0aa-a", "IL2rr-x"));
		assertEquals("1", run(abner, "BWC=A0a-a", "IL2rr-x"));
		assertEquals("0", run(abner, "W=IL2rr-x", "IL2rr-x"));
	}

	@Test
	public void inBracketMarksTokensBetweenPartnersNestedToo() {
		// The brackets at 1 and 7 enclose tokens 2 to 6, nested [ b ] included; the brackets
		// themselves, the stray "]" and the unclosed "(" stay 0.
		assertEquals("0 0 1 1 1 1 1 0 0 0 0",
				run(new InBracket("IB", true), "IB", "x", "(", "a", "[", "b", "]", "c", ")", "d", "]", "("));
	}

	@Test
	public void regexEntryMatchesConsecutiveTokensOneForOne() throws IOException {
		Pipe pipe = new RegexDicTrieLexiconMembership("RD", file("[0-9]+ h\nmg\n"), true);
		// "[0-9]+ h" spans two tokens, so 24 and H both match regardless of case; the second 24 is
		// followed by MG, not h, and MG matches the entry mg on its own.
		assertEquals("1 1 0 1 0", run(pipe, "RD", "24", "H", "24", "MG", "h"));
	}

	@Test
	public void lowFreqTriGramMatchesAnyPieceIgnoringCase() throws IOException {
		Pipe pipe = new ContainsLowFreqTriGram("TRI", file("ASE\n"), true);
		// ASE occurs in Kinase regardless of case, while as and kin do not contain it.
		assertEquals("1 0 0", run(pipe, "TRI", "Kinase", "as", "kin"));
	}

	@Test(expected = FileNotFoundException.class)
	public void missingListThrows() throws FileNotFoundException {
		new ContainsLowFreqTriGram("TRI", new File("no/such/list.txt"), true);
	}

	@Test(expected = FileNotFoundException.class)
	public void missingLexiconThrows() throws FileNotFoundException {
		new RegexDicTrieLexiconMembership("RD", new File("no/such/lexicon.txt"), true);
	}

	@Test
	public void posTaggingTakesTheNextTagsAcrossInstances() {
		CalculateindexforPOS.getTags(new String[] { "NN", "VB", "DT" });
		// After the reset the first pipe uses NN and VB, and a new pipe goes on with DT because
		// the index is static.
		CalculateindexforPOS.j = -1;
		assertEquals("0 1", run(new POSTagging(), "POS=VB", "dog", "runs"));
		assertEquals("1", run(new POSTagging(), "POS=DT", "the"));
	}
}
