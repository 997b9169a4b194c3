/*
 * Reads ini files through PipeFromConfiguration and IUPACPipeFromConfiguration and checks which
 * pipes buildPipe returns, in what order, along with the misc settings. The ini text goes to
 * temporary files whose paths the builders take. classes() joins the simple class names, so one
 * string shows the whole sequence. SWITCHES is reused by both builders with lines appended; those
 * lines repeat a section header, and the expected pipes show their keys are still read.
 */
package de.fendedor.scai.bio.crf.pipe;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import edu.umass.cs.mallet.base.pipe.Pipe;
import edu.umass.cs.mallet.base.types.Instance;
import edu.umass.cs.mallet.base.types.Token;
import edu.umass.cs.mallet.base.types.TokenSequence;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;

public class PipeFromConfigurationTest {

	private static String file(String content, String suffix) throws IOException {
		File f = File.createTempFile("conf", suffix);
		f.deleteOnExit();
		Files.write(f.toPath(), content.getBytes("UTF-8"));
		return f.getPath();
	}

	/** The simple class names of the pipes, in order, separated by spaces. */
	private static String classes(List<Pipe> pipes) {
		StringBuffer names = new StringBuffer();
		for (Pipe p : pipes)
			names.append(names.length() > 0 ? " " : "").append(p.getClass().getSimpleName());
		return names.toString();
	}

	private static final String SWITCHES = "[misc]\ncomplexStructure=1,2\nallStatesConnected=true\ngrmm=true\n"
			+ "[Morphological]\ninitcaps=true\nhasdigit=true\nprefix3=true\nlengthes=2_5\nistype=true\n"
			+ "[Context]\nspaces=true\noffsetConjunctionAfterMorphological=true\nfeaturesInWindow=true\n"
			+ "offsetConjunctionAfterAll=true\n[Lexical]\ninbrackets=true\n";

	@Test
	public void emptyIniGivesOnlyTheFixedPipesAndDefaults() throws Exception {
		// With nothing else switched on, only AbnerFeatures, the lowercasing and the conversion to
		// feature vectors remain.
		PipeFromConfiguration conf = new PipeFromConfiguration(file("[misc]\n[biocreative]\ngenelistWindow=true\n", ".ini"));
		// a window switched on without its lists adds nothing
		assertEquals("AbnerFeatures TokenSequenceLowercase TokenSequence2FeatureVectorSequence", classes(conf.buildPipe()));
		// Without complexStructure the structure is null, and both flags default to false.
		assertNull(conf.getComplexStructure());
		assertFalse(conf.isAllStatesConnected());
		assertFalse(conf.getUseGRMM());
	}

	@Test
	public void switchedOnPipesComeInTheirFixedOrder() throws Exception {
		PipeFromConfiguration conf = new PipeFromConfiguration(file(SWITCHES
				+ "[Morphological]\nPOSTagging=true\nLemmatise=true\n", ".ini"));
		List<Pipe> pipes = conf.buildPipe();
		// The indices used below are 3 for the first RegexMatches, 11 for the lowercasing and 12
		// for the RegexMatches after it.
		assertEquals("POSTagging DragonLemmatise AbnerFeatures RegexMatches RegexMatches TokenTextCharPrefix Spaces "
				+ "OffsetConjunctions InBracket FeaturesInWindow LengthOfEntity TokenSequenceLowercase RegexMatches "
				+ "OffsetConjunctions TokenSequence2FeatureVectorSequence", classes(pipes));
		// complexStructure=1,2 is split on commas into ints.
		assertArrayEquals(new int[] { 1, 2 }, conf.getComplexStructure());
		assertTrue(conf.isAllStatesConnected());
		assertTrue(conf.getUseGRMM());

		// case tests run before the lowercasing, ISTYPE1 after it
		TokenSequence ts = new TokenSequence();
		ts.add(new Token("Trisomy"));
		Instance carrier = new Instance(ts, null, null, null);
		// Running just these three pipes in order shows that INITCAPS is set on "Trisomy" before
		// lowercasing, while ISTYPE1 is still found after it.
		pipes.get(3).pipe(carrier);
		pipes.get(11).pipe(carrier);
		pipes.get(12).pipe(carrier);
		assertEquals("trisomy", ts.getToken(0).getText());
		assertEquals(1.0, ts.getToken(0).getFeatureValue("INITCAPS"), 0);
		assertEquals(1.0, ts.getToken(0).getFeatureValue("ISTYPE1"), 0);
	}

	@Test
	public void missingListSkipsOnlyTheRestOfItsBlock() throws Exception {
		String genes = file("IL-2\n", ".lst");
		PipeFromConfiguration conf = new PipeFromConfiguration(file("[Lists]\nlastwordssuffix=true\n"
				+ "lastwordssuffixpath=no/such/list\nfusions=true\nfusionspath=" + genes + "\n"
				+ "[biocreative]\nhugo=true\npathToHugo=" + genes + "\ngenelistWindow=true\n"
				+ "geneterms=true\npathToGeneterms=no/such/list\ngenbio=true\npathToGenbio=" + genes + "\n"
				+ "[Context]\nfeatureConjunctions=true\n", ".ini"));
		// Lists and biocreative each name a missing path, yet the result still holds a lexicon
		// pipe, a window and the conjunctions, so each block loses only part of its pipes.
		assertEquals("AbnerFeatures TokenSequenceLowercase TrieLexiconMembership FeaturesInWindow "
				+ "OffsetConjunctions TokenSequence2FeatureVectorSequence", classes(conf.buildPipe()));
	}

	@Test(expected = NumberFormatException.class)
	public void lengthesThatAreNoIntegersThrow() throws Exception {
		// Each part of lengthes between "_" is parsed as an int, so "x" throws.
		new PipeFromConfiguration(file("[Morphological]\nlengthes=2_x\n", ".ini")).buildPipe();
	}

	@Test(expected = NumberFormatException.class)
	public void complexStructureThatIsNoIntegerThrows() throws Exception {
		// Each comma-separated part is parsed as an int, so "two" throws.
		new PipeFromConfiguration(file("[misc]\ncomplexStructure=1,two\n", ".ini")).getComplexStructure();
	}

	@Test
	public void iupacPipesComeInTheirFixedOrder() throws Exception {
		IUPACPipeFromConfiguration conf = new IUPACPipeFromConfiguration(file(SWITCHES
				+ "[Context]\norderTwooffsetConjunctionAfterAll=true\n", ".ini"));
		// orderTwooffsetConjunctionAfterAll adds a second OffsetConjunctions just before the
		// vector pipe.
		assertEquals("AbnerFeatures RegexMatches RegexMatches TokenTextCharPrefix Spaces OffsetConjunctions "
				+ "InBracket FeaturesInWindow LengthOfEntity TokenSequenceLowercase RegexMatches OffsetConjunctions "
				+ "OffsetConjunctions TokenSequence2FeatureVectorSequence", classes(conf.buildPipe()));
		assertArrayEquals(new int[] { 1, 2 }, conf.getComplexStructure());
		assertTrue(conf.isAllStatesConnected());
		assertTrue(conf.getUseGRMM());
	}

	@Test
	public void iupacEmptyIniGivesOnlyTheFixedPipes() throws Exception {
		IUPACPipeFromConfiguration conf = new IUPACPipeFromConfiguration(file("[misc]\n", ".ini"));
		assertEquals("AbnerFeatures TokenSequenceLowercase TokenSequence2FeatureVectorSequence", classes(conf.buildPipe()));
		assertNull(conf.getComplexStructure());
		// the lexicon is read from the path of lexiconpath
		conf = new IUPACPipeFromConfiguration(file("[Lists]\nlexiconpath=" + file("asthma\n", ".list") + "\n", ".ini"));
		assertEquals("AbnerFeatures TokenSequenceLowercase LexiconMembership TokenSequence2FeatureVectorSequence", classes(conf.buildPipe()));
	}

	@Test
	public void iupacPunctuationIsAHyphenButNoQuote() throws Exception {
		// Index 1 is the punctuation pipe, right after AbnerFeatures.
		Pipe punctuation = new IUPACPipeFromConfiguration(file("[Morphological]\npunctuation=true\n", ".ini")).buildPipe().get(1);
		TokenSequence ts = new TokenSequence();
		ts.add(new Token("-"));
		ts.add(new Token("\""));
		punctuation.pipe(new Instance(ts, null, null, null));
		// A hyphen counts as punctuation and a double quote does not.
		assertEquals("1.0 0.0", ts.getToken(0).getFeatureValue("PUNCTUATION") + " " + ts.getToken(1).getFeatureValue("PUNCTUATION"));
	}
}
