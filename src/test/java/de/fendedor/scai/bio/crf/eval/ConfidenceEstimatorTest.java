/*
 * Trains a tiny protein tagger once for the class from repeated IOB sentences, then checks what
 * ConfidenceEstimator reports for one tagged sentence. The checks cover its predicted segments,
 * their confidences, the ROCR lines, the per-segment boolean maps and the printed truth and
 * prediction codes. The model and the piped test instance are static fields filled by the
 * @BeforeClass method, so every test reads the same model and the same instance.
 */
package de.fendedor.scai.bio.crf.eval;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.fendedor.scai.bio.crf.user.Trainer;

import edu.umass.cs.mallet.base.fst.CRF4;
import edu.umass.cs.mallet.base.fst.Segment;
import edu.umass.cs.mallet.base.types.Instance;
import edu.umass.cs.mallet.base.types.InstanceList;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.io.PrintStream;
import java.io.StringReader;
import java.nio.file.Files;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

public class ConfidenceEstimatorTest {

	/**
	 * Read back by Java deserialization from the file the trainer writes; the tests only read it.
	 */
	private static CRF4 crf;

	/** Gold codes O=0, B-PROTEIN=1, I-PROTEIN=2 of the test sentence, as printed. */
	private static final String TRUTH = "0 1 2 0 1 0 1 1 2 2 0 ";

	/**
	 * The tagged test sentence: the model finds IL-2 receptor (twice) and p53; "nothing" is a
	 * missed entity, the second IL-2 receptor goes on in the gold and the last p53 is not one.
	 */
	private static Instance instance;

	/** Tab separated IOB lines with offsets, from token/label pairs. */
	private static String sentence(String... pairs) {
		StringBuffer lines = new StringBuffer();
		// Offsets assume single spaces between tokens: offset moves on by the token length plus
		// one while i skips the label, so ("The","O","IL-2","B-PROTEIN") gives "The\t0\t3\t|O" and
		// "IL-2\t4\t8\t|B-PROTEIN"; an odd number of arguments makes pairs[i + 1] fail.
		for (int i = 0, offset = 0; i < pairs.length; offset += pairs[i].length() + 1, i += 2)
			lines.append(pairs[i] + "\t" + offset + "\t" + (offset + pairs[i].length()) + "\t|" + pairs[i + 1] + "\n");
		return lines.toString();
	}

	@BeforeClass
	public static void trainTinyModel() throws Exception {
		File ini = File.createTempFile("conf", ".ini");
		File model = File.createTempFile("crf", ".model");
		ini.deleteOnExit();
		model.deleteOnExit();
		// The parameter file switches on only wordAsClass, which keeps the feature set small.
		Files.write(ini.toPath(), "[Morphological]\nwordAsClass=true\n".getBytes("UTF-8"));
		StringBuffer data = new StringBuffer();
		// Four copies of three sentences, each sentence followed by a blank line.
		for (int i = 0; i < 4; i++)
			data.append(sentence("The", "O", "IL-2", "B-PROTEIN", "receptor", "I-PROTEIN", "binds", "O")).append("\n")
					.append(sentence("p53", "B-PROTEIN", "is", "O", "high", "O")).append("\n")
					.append(sentence("We", "O", "saw", "O", "nothing", "O")).append("\n");
		new Trainer().train(new StringReader(data.toString()), model.getPath(), ini.getPath(), null, null, null, 30, true, 100, null);
		// The model file holds a serialized CRF4, so an ObjectInputStream reads it back.
		ObjectInputStream in = new ObjectInputStream(new FileInputStream(model));
		crf = (CRF4) in.readObject();
		in.close();
		// The sentence is sent through the model's own input pipe so that its features match those
		// of training; its gold labels are the codes in TRUTH.
		instance = new Instance(sentence("The", "O", "IL-2", "B-PROTEIN", "receptor", "I-PROTEIN", "binds", "O",
				"p53", "B-PROTEIN", "is", "O", "nothing", "B-PROTEIN", "IL-2", "B-PROTEIN", "receptor", "I-PROTEIN",
				"binds", "I-PROTEIN", "p53", "O"), null, "test", null).getPipedCopy(crf.getInputPipe());
	}

	@Test
	public void segmentsOfTheModelCarryAConfidenceBetweenZeroAndOne() {
		ConfidenceEstimator estimator = new ConfidenceEstimator(crf);
		StringBuffer spans = new StringBuffer();
		for (Segment segment : estimator.collectSegments(instance))
			spans.append(segment.getStart() + "-" + segment.getEnd() + " ");
		// Spans are inclusive token indices: IL-2 receptor at 1-2, p53 at 4, the second IL-2
		// receptor at 7-8 and the last p53 at 10.
		assertEquals("1-2 4-4 7-8 10-10 ", spans.toString());
		for (double confidence : estimator.estimateTaggingsAsArray(instance))
			assertTrue("confidence " + confidence, confidence > 0 && confidence <= 1);
	}

	@Test
	public void rocrScoresMissedEntitiesThenEachSegment() {
		InstanceList list = new InstanceList(crf.getInputPipe());
		list.add(instance);
		// Missed gold entities come first, then one line per predicted segment, so the missed
		// "nothing" plus four segments make five lines.
		String[] lines = new ConfidenceEstimator(crf).estimateROCR(list).split("\n");
		assertEquals(5, lines.length);
		assertEquals("0 0", lines[0]);
		// right, right, gold entity goes on past the segment, not an entity in the gold
		assertEquals("1 1 0 0", lines[1].charAt(0) + " " + lines[2].charAt(0) + " " + lines[3].charAt(0) + " " + lines[4].charAt(0));
		// a label of another type before the entity leaves the positions as they are
		Instance other = new Instance(sentence("Her", "B-DISORDER", "IL-2", "B-PROTEIN", "receptor", "I-PROTEIN", "binds",
				"O"), null, "test", null).getPipedCopy(crf.getInputPipe());
		// Her carries a label type the model never saw in training; the output must be exactly one
		// line, starting with 1.
		assertTrue(new ConfidenceEstimator(crf).estimateROCR(other).matches("1 \\S+\n"));
	}

	@Test
	public void mapToBooleanAddsTheConfidenceOnlyForARightSegment() {
		ConfidenceEstimator estimator = new ConfidenceEstimator(crf);
		Vector<Segment> segments = estimator.collectSegments(instance);
		// Segment 0 is IL-2 receptor at tokens 1-2, a right segment.
		assertTrue(estimator.mapToBoolean(segments.get(0)).startsWith("1 2 \n1 2 \nP P "));
		// Segment 3 is the final p53, which is O in the gold.
		assertEquals("1 \n0 \n", estimator.mapToBoolean(segments.get(3)));
	}

	@Test
	public void useOtherMakesEachOTokenASegmentToo() {
		// With the flag set, each of the five tokens predicted O (The, binds, is, nothing, binds)
		// is a segment besides the four entities, giving 9.
		assertEquals(9, new ConfidenceEstimator(crf, true).collectSegments(instance).size());
	}

	@Test
	public void printEstimateShowsTruthAndPredictionCodes() {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// printEstimate writes to System.out, so the stream is swapped and restored in finally,
		// which keeps later output on the console even if printing throws.
		System.setOut(new PrintStream(printed));
		try {
			new ConfidenceEstimator(crf).printEstimate(instance);
		} finally {
			System.setOut(out);
		}
		String text = printed.toString();
		assertTrue(text, text.contains("Truth: " + TRUTH + "\n"));
		assertTrue(text, text.contains("\nPredic   1 2 " + " ".repeat(16) + "\n"));
		assertTrue(text, text.endsWith("==========================\n\n"));
	}
}
