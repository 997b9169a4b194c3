/*
 * Builds an 18-sentence disorder corpus, trains CRF models through Trainer.main with various
 * parameter files, and runs the tagging, printing, evaluating and record-processing programs on
 * them. Most programs run in a separate JVM with standard input and error under control. Static
 * fields hold the corpus path, the main model and a path that never exists, all set once in
 * trainModel and read by every test. agreement() compares tagger output line by line with the
 * training file, and assertCause() checks which error a failure wraps.
 */
package de.fendedor.scai.bio.crf.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import de.fendedor.scai.bio.crf.pipe.AbnerFeatures;
import de.fendedor.scai.bio.crf.user.tools.Entity;

import edu.umass.cs.mallet.base.pipe.Pipe;
import edu.umass.cs.mallet.base.pipe.TokenSequence2FeatureVectorSequence;
import edu.umass.cs.mallet.base.types.Sequence;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.io.StreamCorruptedException;
import java.nio.file.Files;
import java.util.List;
import java.util.Vector;
import java.util.zip.GZIPOutputStream;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.function.ThrowingRunnable;
import org.junit.rules.TemporaryFolder;

/** Trains small disorder models with Trainer and uses them with the other CRF programs. */
public class CrfProgramsTest {

	@ClassRule
	public static TemporaryFolder dir = new TemporaryFolder();

	/**
	 * Three frames times six disorders give 18 sentences, each with exactly one disorder mention.
	 */
	static final String[] DISORDERS = { "breast cancer", "asthma", "heart failure", "migraine", "lung cancer", "hypertension" };
	static final String[] FRAMES = { "The patient was diagnosed with %s last year .", "Her mother also suffered from %s .",
			"Treatment of %s improved with the new drug ." };

	/**
	 * missing names a file that is never created in the temporary folder.
	 */
	static String train, model, missing;

	@BeforeClass
	public static void trainModel() throws Exception {
		StringBuffer iob = new StringBuffer(), pos = new StringBuffer();
		int n = 0;
		for (String frame : FRAMES)
			for (String disorder : DISORDERS) {
				iob.append("### s" + n++ + "\n");
				String text = String.format(frame, disorder);
				int offset = 0;
				for (String token : text.split(" ")) {
					// A token is inside when it is a substring of the disorder, and it begins the
					// entity when the disorder starts with it, so breast cancer gives breast
					// B-DISORDER and cancer I-DISORDER.
					boolean inside = disorder.contains(token);
					String label = !inside ? "O" : disorder.startsWith(token) ? "B-DISORDER" : "I-DISORDER";
					iob.append(token + "\t" + offset + "\t" + (offset + token.length()) + "\t|" + label + "\n");
					// Each token gets NN inside a disorder and DT elsewhere; train.pos is read by
					// the tests that pass -P.
					pos.append(token + "|" + (inside ? "NN" : "DT") + "\n");
					// Tokens are joined by single spaces, so the next one starts one past this
					// one's end: The is 0-3 and patient 4-11.
					offset += token.length() + 1;
				}
				iob.append("\n");
			}
		train = file("train.iob", iob.toString());
		file("train.pos", pos.toString());
		model = trainer("model.crf", "[Morphological]\nwordAsClass=true\nwordClass=true\ndoBriefWordClass=true\n");
		missing = new File(dir.getRoot(), "missing.crf").getPath();
	}

	/** Asserts that the job fails with the error given as cause, not later on a missing model. */
	static void assertCause(Class<?> cause, ThrowingRunnable job) {
		// Only the direct cause is checked, not causes nested deeper.
		Throwable e = assertThrows(Exception.class, job);
		assertTrue(e.toString(), cause.isInstance(e.getCause()));
	}

	static String file(String name, String content) throws IOException {
		File f = new File(dir.getRoot(), name);
		Files.write(f.toPath(), content.getBytes("UTF-8"));
		return f.getPath();
	}

	/** Trains a model with the parameter file given and gives its path. */
	static String trainer(String name, String ini, String... more) throws Exception {
		String path = new File(dir.getRoot(), name).getPath();
		// Every model is trained on the shared corpus with -e 30; a null ini leaves out -p, so the
		// extra options choose the pipes.
		Vector<String> args = new Vector<String>(List.of("-t", train, "-c", path, "-e", "30"));
		if (ini != null)
			args.addAll(List.of("-p", file(name + ".ini", ini)));
		args.addAll(List.of(more));
		Trainer.main(args.toArray(new String[0]));
		return path;
	}

	/** Runs the program in a JVM of its own, with the class path given first; gives its output. */
	static String run(String classPath, String input, String main, String... args) throws Exception {
		Vector<String> command = new Vector<String>(List.of(System.getProperty("java.home") + "/bin/java", "-cp",
				classPath + System.getProperty("java.class.path"), main));
		command.addAll(List.of(args));
		Process p = new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.DISCARD).start();
		// Closing standard input after writing lets a program that reads it see the end; the exit
		// status is waited for only after all output is read.
		p.getOutputStream().write(input.getBytes("UTF-8"));
		p.getOutputStream().close();
		String out = new String(p.getInputStream().readAllBytes(), "UTF-8");
		// The exit status must be 0, and the output is shown when it is not.
		assertEquals(out, 0, p.waitFor());
		return out;
	}

	static String tag(String modelPath, String... more) throws Exception {
		Vector<String> args = new Vector<String>(List.of("-i", train, "-c", modelPath));
		args.addAll(List.of(more));
		return run("", "", "de.fendedor.scai.bio.crf.user.Tagger", args.toArray(new String[0]));
	}

	/** The share of training tokens whose label the tagger output gives back. */
	static double agreement(String tagged) throws IOException {
		// Tagger output must have one line per training line, so line i of each is compared;
		// header and blank lines are skipped and do not count as tokens.
		String[] gold = new String(Files.readAllBytes(new File(train).toPath())).split("\n");
		String[] out = tagged.split("\n");
		int same = 0, tokens = 0;
		for (int i = 0; i < gold.length; i++) {
			if (gold[i].isEmpty() || gold[i].startsWith("###"))
				continue;
			tokens++;
			String[] g = gold[i].split("\t"), o = out[i].split("\t");
			// The first three columns must match exactly; only the label column may differ.
			assertEquals(g[0] + "\t" + g[1] + "\t" + g[2], o[0] + "\t" + o[1] + "\t" + o[2]);
			if (g[3].equals(o[3]))
				same++;
		}
		return (double) same / tokens;
	}

	@Test
	public void taggerGivesBackTheTrainingLabelsWithConfidences() throws Exception {
		// More than 90 percent of the tokens must get their training label back.
		assertTrue(agreement(tag(model)) > 0.9);
		String conf = new File(dir.getRoot(), "conf.txt").getPath();
		String tagged = tag(model, "-n", "-s", conf);
		for (String line : tagged.split("\n"))
			if (line.contains("\t|"))
				assertEquals(line, line.contains("\t|B-") ? 5 : 4, line.split("\t").length);
		List<String> confidences = Files.readAllLines(new File(conf).toPath());
		// There is one confidence line per sentence: the id from its header, a number and an
		// integer.
		assertEquals(18, confidences.size());
		assertTrue(confidences.get(0).matches("s0\t[0-9.E-]+\t\\d+"));
	}

	@Test
	public void trainerBuildsEachModelStructure() throws Exception {
		String[] misc = { "complexStructure=1,2", "complexStructure=1,2,3", "allStatesConnected=true", "featureInduction=true",
				"complexStructure=1,2\nallStatesConnected=true" };
		for (String setting : misc) {
			// Each setting retrains into the same file, overwriting the previous model; the bar
			// here is 0.8.
			String m = trainer("structure.crf", "[Morphological]\nwordAsClass=true\n[misc]\n" + setting + "\n");
			assertTrue(setting, agreement(tag(m)) > 0.8);
		}
	}

	@Test
	public void grmmTrainsAnAcrfThatPrintCRFPrints() throws Exception {
		String acrf = trainer("acrf.crf", "[Morphological]\nwordAsClass=true\n[misc]\ngrmm=true\nskipchain=true\n");
		assertTrue(run("", "", "de.fendedor.scai.bio.crf.user.PrintCRF", "-c", acrf).contains("[BigramTemplate (0)]"));
		File gz = new File(dir.getRoot(), "model.crf.gz");
		// A gzip copy of the main model must be readable too, which the STATE NAME check below
		// shows.
		try (InputStream in = new FileInputStream(model); GZIPOutputStream out = new GZIPOutputStream(new FileOutputStream(gz))) {
			in.transferTo(out);
		}
		assertTrue(run("", "", "de.fendedor.scai.bio.crf.user.PrintCRF", "-c", gz.getPath()).contains("STATE NAME=\"B-DISORDER\""));
		assertCause(FileNotFoundException.class, () -> new PrintCRF().print(missing));
	}

	/** A pipe class for Trainer's -u option. */
	public static class WordPipes {
		/**
		 * Trainer -u loads this class by name and uses the pipes built here: word classes, then
		 * conversion to feature vectors.
		 */
		public static Vector<Pipe> buildPipe() {
			return new Vector<Pipe>(List.of(new AbnerFeatures(true, false, false), new TokenSequence2FeatureVectorSequence(true, true)));
		}
	}

	@Test
	public void trainerTakesPipesFromAClassOrAnOldModel() throws Exception {
		assertTrue(agreement(tag(trainer("class.crf", null, "-u", WordPipes.class.getName()))) > 0.9);
		// -n retrains with the pipes stored in the model given.
		assertTrue(agreement(tag(trainer("again.crf", null, "-n", model))) > 0.9);
		assertCause(ClassNotFoundException.class, () -> trainer("noclass.crf", "[Morphological]\nwordAsClass=true\n", "-u", "no.such.Pipes"));
		// The extra sentence ends with a line holding only asthma, without offsets or label, so
		// training on this file must fail.
		String bad = file("bad.iob", Files.readString(new File(train).toPath()) + "### a\nHer\t0\t3\t|O\nasthma\n\n");
		assertThrows(Exception.class, () -> Trainer.main(new String[] { "-t", bad, "-c", bad + ".crf", "-e", "5", "-u", WordPipes.class.getName() }));
	}

	@Test
	public void evaluateCRFppPrintsFiguresWithTheBetaGiven() throws Exception {
		// -b sets the beta of the F measure, and the report echoes it.
		String out = run("", "", "de.fendedor.scai.bio.crf.user.EvaluateCRFpp", "-i", train, "-c", model, "-b", "0.5");
		assertTrue(out, out.contains("beta=0.5"));
		// All 18 gold disorder segments must be found exactly.
		assertTrue(out, out.contains("B-DISORDER\n segments true=18 pred=18 correct=18\n precision=1.0 recall=1.0 f1=1.0\nOVERALL\n"));
		assertCause(FileNotFoundException.class, () -> EvaluateCRFpp.main(new String[] { "-i", train, "-c", missing }));
	}

	@Test
	public void summeriseEvaluationReadsEvaluateCRFppReports() throws Exception {
		// The first token of breast, lung and heart disorders becomes B-location, and every other
		// disorder token becomes B-type, which gives two entity types.
		String iob = new String(Files.readAllBytes(new File(train).toPath()), "UTF-8")
				.replaceAll("(breast|lung|heart)(\t.*)\\|B-DISORDER", "$1$2|B-location").replaceAll("\\|[BI]-DISORDER", "|B-type");
		String located = file("located.iob", iob), path = new File(dir.getRoot(), "located.crf").getPath();
		Trainer.main(new String[] { "-t", located, "-c", path, "-e", "30", "-p", file("located.ini", "[Morphological]\nwordAsClass=true\n") });
		File evals = dir.newFolder();
		// The second report scores against gold that has no location entities.
		String[] gold = { located, file("nolocation.iob", iob.replace("|B-location", "|O")), located };
		for (int i = 0; i < 3; i++)
			Files.write(new File(evals, "eval." + i).toPath(),
					run("", "", "de.fendedor.scai.bio.crf.user.EvaluateCRFpp", "-i", gold[i], "-c", path).getBytes("UTF-8"));
		// The copy named other does not match eval.*, so only three reports are summarised.
		Files.copy(new File(evals, "eval.1").toPath(), new File(evals, "other").toPath());
		String[] lines = run("", "", "de.fendedor.scai.bio.crf.user.tools.summeriseEvaluation", "-d", evals.getPath(), "-f", "eval.*").split("\n");
		// Location scores 1, 0 and 1 over the three reports give mean 0.6667 and sample deviation
		// sqrt(((1/3)² + (2/3)² + (1/3)²) / 2) = 0.5774.
		assertEquals("Location       0.6667\t(0.5774)\t0.6667\t(0.5774)\t0.6667\t(0.5774)", lines[0]);
		assertEquals("Type           1.0000\t(0.0000)\t1.0000\t(0.0000)\t1.0000\t(0.0000)", lines[1]);
	}

	@Test
	public void trainerUsesEveryPipeOfAFullParameterFile() throws Exception {
		// pathToDictionaries ends with "/", and pathToLowfreqtri is the bare name tri.lst, written
		// into that folder below.
		String lists = "[Lists]\nlexiconmatch=true\nlexiconpath=" + file("lex.lst", "asthma\n") + "\nlastwordssuffix=true\n"
				+ "lastwordssuffixpath=" + file("rd.lst", "[a-z]+ cancer\n") + "\nfusions=true\nfusionspath=" + file("fu.lst", "heart failure\n")
				+ "\n[biocreative]\npathToDictionaries=" + dir.getRoot() + "/\nlowfreqtri=true\npathToLowfreqtri=tri.lst\nlowfreqtriWindow=true\n";
		file("tri.lst", "cer\n");
		// -P gives the POS file for the POSTagging switch, and the evaluation passes it again.
		String full = trainer("full.crf", "[Morphological]\nPOSTagging=true\nLemmatise=true\nwordAsClass=true\nwordClass=true\n"
				+ "doBriefWordClass=true\ninitcaps=true\nhasdigit=true\nprefix3=true\nsuffix3=true\nlengthes=2_5\n"
				+ "[Context]\nspaces=true\nfeaturesInWindow=true\noffsetConjunctionAfterAll=true\n"
				+ "[Lexical]\ninbrackets=true\ninbracketsWindow=true\n" + lists, "-P", new File(dir.getRoot(), "train.pos").getPath());
		String out = run("", "", "de.fendedor.scai.bio.crf.user.EvaluateCRFpp", "-i", train, "-c", full, "-P",
				new File(dir.getRoot(), "train.pos").getPath());
		assertTrue(out, out.contains("OVERALL\n segments true=18 pred=18 correct=18\n precision=1.0 recall=1.0"));
	}

	@Test
	public void lindaWritesTheEntitiesOfEachRecord() throws Exception {
		String text = "The patient was diagnosed with asthma last year .";
		// Of the four records, the line without a tab and the one with empty text yield no entity,
		// leaving two CSV lines, for records 1 and 3.
		String records = file("records.txt", "1\t" + text + "\nno tab here\n2\t\n3\tHer mother also suffered from migraine .\n");
		String csv = new File(dir.getRoot(), "out.csv").getPath();
		run("", "", "de.fendedor.scai.bio.crf.user.Linda", "-i", records, "-o", csv, "--model", model);
		List<String> lines = Files.readAllLines(new File(csv).toPath());
		assertEquals(2, lines.size());
		Entity asthma = new Entity(lines.get(0));
		// The entity offsets point into the record text.
		assertEquals("asthma", text.substring(asthma.getLeft(), asthma.getRight()));
		assertTrue(lines.get(1).startsWith("DISORDER\t3\t"));
		// Without -i and -o, records come from standard input and entities are printed.
		assertTrue(run("", "7\t" + text + "\n", "de.fendedor.scai.bio.crf.user.Linda", "--model", model).contains("\tasthma\t"));
		assertCause(FileNotFoundException.class, () -> Linda.main(new String[] { "-i", records, "--model", missing }));
	}

	@Test
	public void lindaApisReadTheModelFileOrTheClassPath() throws Exception {
		// LindaDisorder with a missing path, and LindaTester with no CRF-DISORDER.crf on the class
		// path, must both fail on the file.
		assertCause(FileNotFoundException.class, () -> new LindaDisorder(missing));
		assertCause(FileNotFoundException.class, () -> new LindaTester());
		new LindaDisorder(model);
		assertEquals("migraine", LindaDisorder.tagline("9", "Her mother also suffered from migraine .")[0].getUntokenized());
		File classPathModel = new File(dir.getRoot(), "CRF-DISORDER.crf");
		Files.copy(new File(model).toPath(), classPathModel.toPath());
		// The folder holding CRF-DISORDER.crf is put ahead of the rest of the child JVM's class
		// path.
		String tester = run(dir.getRoot() + File.pathSeparator, "", "de.fendedor.scai.bio.crf.user.LindaTester");
		assertTrue(tester, tester.contains("DISORDER\t1234\t-1\thypertension\t"));
		// The folder of the test classes is on this JVM's class path, so a model copied there is
		// found by the no-argument Linda constructor.
		File root = new File(CrfProgramsTest.class.getResource("/").toURI());
		File resource = new File(root, "CRF-DISORDER.crf");
		Files.copy(classPathModel.toPath(), resource.toPath());
		try {
			Entity[] found = new Linda().tagline("5", "Treatment of lung cancer improved with the new drug .");
			assertEquals(1, found.length);
			// "Treatment of " is 13 characters long, so lung starts at 13.
			assertEquals(13, found[0].getLeft());
			assertEquals("lung cancer", found[0].getUntokenized());
			// Once the resource holds text that is no serialized object, all three loaders fail
			// with StreamCorruptedException, LindaDisorder too, even though its model path is
			// intact.
			Files.write(resource.toPath(), "no model".getBytes());
			assertCause(StreamCorruptedException.class, () -> new Linda());
			assertCause(StreamCorruptedException.class, () -> new LindaDisorder(model));
			assertCause(StreamCorruptedException.class, () -> new LindaTester());
		} finally {
			// The resource is deleted even on failure, so no other test finds a model on the class
			// path.
			resource.delete();
		}
	}

	@Test
	public void tagListsLabelsATokenList() throws Exception {
		PrintStream err = System.err;
		// Standard error is muted while the tagger loads and is restored before the assertions.
		System.setErr(new PrintStream(new ByteArrayOutputStream()));
		Tagger tagger = new Tagger(model, false, null);
		System.setErr(err);
		assertCause(FileNotFoundException.class, () -> new Tagger(missing, false, null));
		// Tokens 5 to 7 are breast, cancer and the full stop.
		Sequence labels = tagger.tagLists("Her mother also suffered from breast cancer .".split(" "));
		assertEquals("B-DISORDER", labels.get(5).toString());
		assertEquals("I-DISORDER", labels.get(6).toString());
		assertEquals("O", labels.get(7).toString());
	}
}
