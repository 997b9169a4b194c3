/*
 * Exercises pipes that add features, rewrite tokens, or build labels and sources from text, each
 * on a small instance. The helpers build token and label sequences and print one feature per token
 * as "1 0 ...", so one assertion covers a whole sequence. Several tests read a second feature from
 * the same sequence after a single run.
 */
package de.fendedor.scai.bio.crf.pipe;

import static org.junit.Assert.assertEquals;

import de.fendedor.scai.bio.crf.pipe.util.AdditionalInformationSource;

import edu.umass.cs.mallet.base.pipe.Pipe;
import edu.umass.cs.mallet.base.types.Instance;
import edu.umass.cs.mallet.base.types.LabelAlphabet;
import edu.umass.cs.mallet.base.types.LabelSequence;
import edu.umass.cs.mallet.base.types.LabelsSequence;
import edu.umass.cs.mallet.base.types.Token;
import edu.umass.cs.mallet.base.types.TokenSequence;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.regex.Pattern;

import org.junit.Test;

public class LibraryPipesTest {

	private static TokenSequence tokens(String... texts) {
		TokenSequence ts = new TokenSequence();
		for (String text : texts)
			ts.add(new Token(text));
		return ts;
	}

	/** The value of the feature on each token, as "1 0 ...". */
	private static String values(TokenSequence ts, String feature) {
		StringBuffer values = new StringBuffer();
		for (int i = 0; i < ts.size(); i++)
			values.append(i > 0 ? " " : "").append((int) ts.getToken(i).getFeatureValue(feature));
		return values.toString();
	}

	private static String texts(TokenSequence ts) {
		StringBuffer texts = new StringBuffer();
		for (int i = 0; i < ts.size(); i++)
			texts.append(i > 0 ? " " : "").append(ts.getToken(i).getText());
		return texts.toString();
	}

	private static String run(Pipe pipe, TokenSequence ts, String feature) {
		pipe.pipe(new Instance(ts, null, null, null));
		return values(ts, feature);
	}

	private static LabelSequence labels(String... names) {
		// Each call makes a fresh LabelAlphabet, so label indices depend only on the order of the
		// names given.
		LabelSequence labels = new LabelSequence(new LabelAlphabet(), names.length);
		for (String name : names)
			labels.add(name);
		return labels;
	}

	/** An alphabet holding YES (index 0) then NO. */
	private static LabelAlphabet yesNo() {
		LabelAlphabet alphabet = new LabelAlphabet();
		// YES is looked up first so that it holds index 0.
		alphabet.lookupIndex("YES");
		alphabet.lookupIndex("NO");
		return alphabet;
	}

	@Test
	public void lengthOfEntityGivesOneFeaturePerThresholdReached() {
		TokenSequence ts = tokens("ethanol", "OH", "abc");
		// There is one feature per threshold, named by the prefix plus the number: ethanol has 7
		// characters and reaches 3 and 5, OH with 2 reaches neither, and abc reaches 3 only.
		assertEquals("1 0 1", run(new LengthOfEntity("LTHR", new int[] { 3, 5 }), ts, "LTHR3"));
		assertEquals("1 0 0", values(ts, "LTHR5"));
	}

	@Test
	public void regExAtPositionMarksTheTokenWhoseNeighbourMatches() throws Exception {
		Pattern upper = Pattern.compile("[A-Z]");
		// With offset 1 a token is marked when the next one is upper case, so a (before B) and c
		// (before D) get 1 and D has no next token; with -1 only c, which follows B, gets 1.
		assertEquals("1 0 1 0", run(new RegExAtPosition("R", upper, 1), tokens("a", "B", "c", "D"), "R"));
		assertEquals("0 0 1 0", run(new RegExAtPosition("R", upper, -1), tokens("a", "B", "c", "D"), "R"));
		// a model written to disk must keep the offset
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// Serializing the pipe and reading it back checks that the offset is part of its saved
		// state.
		new ObjectOutputStream(bytes).writeObject(new RegExAtPosition("R", upper, 1));
		Pipe read = (Pipe) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
		assertEquals("1 0", run(read, tokens("a", "B"), "R"));
	}

	@Test
	public void simpleOffsetConjunctionCopiesTheNeighboursOwnFeatures() {
		TokenSequence ts = tokens("a", "b", "c");
		ts.getToken(0).setFeatureValue("F0", 1);
		ts.getToken(1).setFeatureValue("F1", 1);
		// Offset -1 copies each token's features to the token after it with the suffix @SOC@-1: F0
		// of token 0 lands on token 1, and F1 of token 1 on token 2.
		assertEquals("0 1 0", run(new SimpleOffsetConjunction("x", -1), ts, "F0@SOC@-1"));
		assertEquals("0 0 1", values(ts, "F1@SOC@-1"));
		// conjunctions made before are not conjoined again
		assertEquals("0 0 0", run(new SimpleOffsetConjunction("x", 1), ts, "F0@SOC@-1@SOC@1"));
		assertEquals("1 0 0", values(ts, "F1@SOC@1"));
	}

	@Test
	public void spacesMarksTokensTouchingTheirNeighbours() {
		AdditionalInformationSource offsets = new AdditionalInformationSource();
		// The offsets are IL 0-2, "-" 2-3, "2" 3-4 and x 5-6, so IL touches "-" and "-" touches 2,
		// while 2 and x are a space apart.
		int[][] spans = { { 0, 2 }, { 2, 3 }, { 3, 4 }, { 5, 6 } };
		for (int[] span : spans) {
			offsets.getLeft().add(span[0]);
			offsets.getRight().add(span[1]);
		}
		TokenSequence ts = tokens("IL", "-", "2", "x");
		// The offsets go in as the instance source, which is where Spaces reads them.
		new Spaces("SP").pipe(new Instance(ts, null, null, offsets));
		// SP_FRONT marks a token that starts where the previous one ended ("-" and 2); SP_BACK
		// marks one that ends where the next starts (IL and "-").
		assertEquals("0 1 1 0", values(ts, "SP_FRONT"));
		assertEquals("1 1 0 0", values(ts, "SP_BACK"));
	}

	@Test
	public void snowBallStemmingReplacesTheTokensByTheirStems() {
		Instance carrier = new Instance(tokens("running", "caresses", "proteins"), null, null, null);
		new SnowBallStemmingPipe().pipe(carrier);
		// The token texts themselves are replaced; no feature is added.
		assertEquals("run caress protein", texts((TokenSequence) carrier.getData()));
	}

	@Test
	public void dragonLemmatiseAddsTheLemmaAsFeature() {
		TokenSequence ts = tokens("mice", "was");
		// The feature name is "LEMMA=" plus the lemma: mice gives mouse and was gives be.
		assertEquals("1 0", run(new DragonLemmatise(), ts, "LEMMA=mouse"));
		assertEquals("0 1", values(ts, "LEMMA=be"));
	}

	@Test
	public void labelSequenceBecomesOneLabelsPerPosition() {
		Instance carrier = new Instance(null, labels("O", "B-P", "I-P"), null, null);
		// Each position of the target gets a Labels holding exactly its one label.
		new LabelSequence2LabelsSequence().pipe(carrier);
		LabelsSequence target = (LabelsSequence) carrier.getTarget();
		assertEquals(3, target.size());
		assertEquals(1, target.getLabels(2).size());
		assertEquals("I-P", target.getLabels(2).get(0).toString());
	}

	@Test
	public void basicClassifyingGivesTheFirstLabelOnlyForABeginTag() {
		LabelingForBasicClassifying pipe = new LabelingForBasicClassifying(yesNo());
		Instance carrier = new Instance(null, labels("O", "B-P", "I-P"), null, null);
		// A B- tag anywhere gives YES; O I-P has none and gives NO.
		assertEquals("YES", pipe.pipe(carrier).getTarget().toString());
		carrier = new Instance(null, labels("O", "I-P"), null, null);
		assertEquals("NO", pipe.pipe(carrier).getTarget().toString());
	}

	@Test
	public void iobWithCommentsReadsTokensFeaturesLabelsAndComments() {
		// A "###" line is a comment, fields are split on spaces or tabs, and a last field starting
		// with "|" is the label.
		Instance carrier = new Instance("### doc 1\nIL-2 F1 F2 |B-PROTEIN\nis\t|O\nhigh |x F3\n", null, null, null);
		new IOBwithComments2TokenAndFeatureSequence().pipe(carrier);
		TokenSequence ts = (TokenSequence) carrier.getData();
		assertEquals("IL-2 is high", texts(ts));
		assertEquals("1 0 0", values(ts, "F2"));
		// a "|" field that is not the last one stays a feature, and the label is then empty
		assertEquals("0 0 1", values(ts, "|x"));
		LabelSequence target = (LabelSequence) carrier.getTarget();
		assertEquals("B-PROTEIN O ", target.get(0) + " " + target.get(1) + " " + target.get(2));
		AdditionalInformationSource source = (AdditionalInformationSource) carrier.getSource();
		// The source text lists the tokens, each followed by a space, then the comment without its
		// "### " prefix.
		assertEquals("IL-2 is high \ndoc 1\n", source.toString());
	}

	@Test
	public void iobWithOffsetsToVectorLabelsAnInstanceByItsBeginTags() {
		IOBwithOffsets2TokenSequenceAndFeatureVector pipe = new IOBwithOffsets2TokenSequenceAndFeatureVector(yesNo());
		// With an alphabet the pipe gives one label per instance: YES here because a "|B-" label
		// is present.
		Instance carrier = pipe.pipe(new Instance("###x\nIL-2\t0\t4\t|B-PROTEIN\nis\t5\t7\t|O", null, null, null));
		assertEquals("IL-2 is", texts((TokenSequence) carrier.getData()));
		assertEquals("YES", carrier.getTarget().toString());
		// The first label is I-PROTEIN and the second lacks "|", so it reads as O; with no begin
		// tag the result is NO.
		carrier = pipe.pipe(new Instance("IL-2\t0\t4\t|I-PROTEIN\nis\t5\t7\tB-X", null, null, null));
		assertEquals("NO", carrier.getTarget().toString());
	}

	@Test
	public void iobWithOffsetsReadsOffsetsLabelsAndComments() {
		Instance carrier = new Instance("### doc 2\nIL-2\t0\t4\t|B-PROTEIN\nis\t5\t7\tB-X\n", null, null, null);
		new IOBwithOffsets2TokenAndFeatureSequence().pipe(carrier);
		assertEquals("IL-2 is", texts((TokenSequence) carrier.getData()));
		LabelSequence target = (LabelSequence) carrier.getTarget();
		// a fourth field without "|" gives O
		assertEquals("B-PROTEIN O", target.get(0) + " " + target.get(1));
		AdditionalInformationSource source = (AdditionalInformationSource) carrier.getSource();
		// Start and end offsets go into two lists of the source, one entry per token.
		assertEquals("[0, 5] [4, 7]", source.getLeft() + " " + source.getRight());
		assertEquals("IL-2 is \ndoc 2\n", source.toString());
	}

	@Test(expected = ArrayIndexOutOfBoundsException.class)
	public void iobWithOffsetsFailsOnALineWithoutLabel() {
		// The line has only three fields, so reading the fourth fails.
		new IOBwithOffsets2TokenAndFeatureSequence().pipe(new Instance("IL-2\t0\t4\n", null, null, null));
	}

	@Test
	public void inputTakesTheLabelFromTheFifthColumnAfterTheToken() {
		// The label is taken only from the fifth field after the token; on the shorter line "|O"
		// is an ordinary feature and the label is empty.
		Instance carrier = new Instance("benzene F1 F2 F3 F4 |B-X\nring F1 |O\n", null, null, null);
		new Input2TokenAndFeatureSequence().pipe(carrier);
		TokenSequence ts = (TokenSequence) carrier.getData();
		assertEquals("1 1", values(ts, "F1"));
		assertEquals("0 1", values(ts, "|O"));
		LabelSequence target = (LabelSequence) carrier.getTarget();
		assertEquals("B-X ", target.get(0) + " " + target.get(1));
		// The source is the token texts, each followed by a space.
		assertEquals("benzene ring ", carrier.getSource().toString());
	}

	@Test
	public void posIndexAdvancesOnlyForNonNegativeArguments() {
		CalculateindexforPOS.getTags(new String[] { "NN", "VB" });
		// After the reset summate(0) moves the index to NN, -1 leaves it there, and 7 moves it one
		// step to VB, so any non-negative argument advances by exactly one.
		CalculateindexforPOS.j = -1;
		assertEquals("NN", CalculateindexforPOS.summate(0));
		assertEquals("NN", CalculateindexforPOS.summate(-1));
		assertEquals("VB", CalculateindexforPOS.summate(7));
	}
}
