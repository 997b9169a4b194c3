package de.fendedor.scai.bio.crf.user.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ToolsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private String write(String text) throws IOException {
		File f = tmp.newFile();
		Files.write(f.toPath(), text.getBytes());
		return f.getPath();
	}

	private static String read(String file) throws IOException {
		return new String(Files.readAllBytes(new File(file).toPath()));
	}

	private interface Main {
		void run() throws Exception;
	}

	/** what the program prints to standard out */
	private static String out(Main main) throws Exception {
		PrintStream old = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf, true));
		try {
			main.run();
		} finally {
			System.setOut(old);
		}
		return buf.toString();
	}

	/** the exit status of the program run in a JVM of its own */
	private static int exit(String main, String... args) throws Exception {
		Vector<String> command = new Vector<String>(List.of(System.getProperty("java.home") + "/bin/java", "-cp",
				System.getProperty("java.class.path"), "de.fendedor.scai.bio.crf.user.tools." + main));
		command.addAll(List.of(args));
		return new ProcessBuilder(command).redirectOutput(ProcessBuilder.Redirect.DISCARD)
				.redirectError(ProcessBuilder.Redirect.DISCARD).start().waitFor();
	}

	@Test
	public void iob2prt() throws Exception {
		String iob = write("### 42\nAspirin\t0\t7\t|B-drug\nand\t8\t11\t|O\n5\t12\t13\t|B-drug\n-\t13\t14\t|I-drug\n"
				+ "fluoro\t14\t20\t|I-drug\nacid\t21\t25\t|I-drug\ncures\t26\t31\t|B-effect\n\n"
				+ "### 43\ny\t2\t3\t|B-a\nz\t4\t5\t|B-b\n\n");
		String prefix = tmp.getRoot() + "/out";
		IOB2PRT.main(new String[] {"-i", iob, "-o", prefix});
		// the untokenized text gets back the gaps the offsets show
		assertEquals("42\tB-drug\t0\t7\tAspirin \tAspirin\n42\tB-drug\t12\t25\t5 - fluoro acid \t5-fluoro acid\n"
				+ "42\tB-effect\t26\t31\tcures \tcures\n43\tB-a\t2\t3\ty \ty\n43\tB-b\t4\t5\tz \tz\n",
				read(prefix + ".prt"));
		// the last article needs no blank line after it
		IOB2PRT.main(new String[] {"-i", write("### 43\ny\t2\t3\t|B-a"), "-o", prefix});
		assertEquals("43\tB-a\t2\t3\ty \ty\n", read(prefix + ".prt"));
	}

	@Test
	public void iobSentenceSplit() throws Exception {
		String in = write("### s\nIt\t0\t2\t|O\nis\t3\t5\t|O\n3\t6\t7\t|O\n.\t7\t8\t|O\n5\t8\t9\t|O\n.\t9\t10\t|O\n"
				+ "Why\t11\t14\t|O\n?\t14\t15\t|O\nNo\t16\t18\t|O\n!\t18\t19\t|O\n\n");
		String outFile = tmp.getRoot() + "/split.iob";
		IOBSentenceSplit.main(new String[] {"-i", in, "-o", outFile});
		// the "." inside 3.5 has no gap after it; the last "!" ends the block anyway
		assertEquals("### s\nIt\t0\t2\t|O\nis\t3\t5\t|O\n3\t6\t7\t|O\n.\t7\t8\t|O\n5\t8\t9\t|O\n.\t9\t10\t|O\n\n"
				+ "### s\nWhy\t11\t14\t|O\n?\t14\t15\t|O\n\n### s\nNo\t16\t18\t|O\n!\t18\t19\t|O\n\n", read(outFile));
		// a last block without a blank line after it is written too
		IOBSentenceSplit.main(new String[] {"-i", write("### t\nOk\t0\t2\t|O\n"), "-o", outFile});
		assertEquals("### t\nOk\t0\t2\t|O\n\n", read(outFile));
	}

	@Test
	public void identityAugmentationDemo() throws Exception {
		String[] lines = out(() -> IdentityAugmentation.main(new String[0])).split("\n");
		int detected = Arrays.asList(lines).indexOf("Detected");
		assertEquals(detected + 5, lines.length);
		// the third mention of 5-fluorouracil is the only one no known entity covers
		assertEquals("IUPAC\t1379119\t-1\t5-fluorouracil\t5 - fluorouracil\t1012\t1026\t-1\t", lines[lines.length - 1]);
	}

	@Test
	public void augmentByIdentitySearch() {
		Entity known = new Entity("X\tid\t-1\tabc\ta b c\t0\t3\t-1");
		Entity other = new Entity("Y\tid\t-1\tde\td e\t20\t22\t-1");
		IdentityAugmentation ia = new IdentityAugmentation(new Entity[] {known});
		// "abc" at 3 touches the known end, at 7 it is free; "de" inside "abcde" overlaps nothing known
		Entity[] found = ia.augmentByIdentitySearch("abcabc abcde", new Entity[] {known, other}, false);
		assertEquals(2, found.length);
		assertEquals("X\tid\t-1\tabc\ta b c\t7\t10\t-1\t", found[0].toCsv());
		assertEquals(10, found[1].getLeft());
		assertEquals(4, ia.augmentByIdentitySearch("abcabc abcde", new Entity[] {known, other}, true).length);
	}

	@Test
	public void entity() {
		String csv = "IUPAC\t7\t-1\t5-FU\t5 - FU\t3\t7\t-1\t";
		Entity e = new Entity(csv);
		assertEquals(csv, e.toCsv());
		e.setSynId("s1");
		assertEquals("7\t-1\t\t\t\t\t5-FU\t5 - FU\t3\t7\ts1\t", e.toPrt());
	}

	private String performance(String gold, String found, boolean subset) throws Exception {
		String outFile = tmp.newFile().getPath();
		String[] args = {"-g", write(gold), "-i", write(found), "-o", outFile, "-s"};
		Performance.main(subset ? args : Arrays.copyOf(args, 6));
		return read(outFile);
	}

	@Test
	public void performanceExactAndSubset() throws Exception {
		String gold = ">d1\naspirin\nheavy rain\nNew York\n\n>d2\nbig dog\n\n";
		String found = ">d1\naspirin\nrain\nfoo\n\n>d2\nbig dog\n\n";
		assertEquals("TP: 2\nFP: 2\nFN: 2\n\nPrecision \t0.5\nRecall    \t0.5\nF_1       \t0.5\n",
				performance(gold, found, false));
		// "rain" is part of "heavy rain"
		assertTrue(performance(gold, found, true).startsWith("TP: 3\nFP: 1\nFN: 1\n\nPrecision \t0.75\n"));
	}

	@Test
	public void performanceSubsetCountsOneGoldMentionOnce() throws Exception {
		// the second part of an already matched gold mention is no false positive
		assertTrue(performance(">d1\nheavy rain\n\n", ">d1\nheavy\nrain\n\n", true).startsWith("TP: 1\nFP: 0\nFN: 0\n"));
	}

	@Test
	public void performanceScoresTheLastDocumentAndTheGoldDocumentsNotFound() throws Exception {
		// d2 ends the input with no blank line; d3 is missing from the found mentions
		assertTrue(performance(">d1\na\n\n>d2\nb\n\n>d3\nc\nd\n\n", ">d1\na\nx\n\n>d2\nb", false)
				.startsWith("TP: 2\nFP: 1\nFN: 2\n"));
	}

	@Test
	public void splitForBootStrap() throws Exception {
		String data = write("a\t|O\n\nb\t|O\n\nc\t|O\n\nd\t|O\n\n");
		String train = tmp.getRoot() + "/train", val = tmp.getRoot() + "/val";
		String matrix = write("0 1 \n3 1 \n");
		out(() -> SplitForBootStrap.main(new String[] {"-d", data, "-m", matrix, "-r", "1", "-t", train, "-v", val}));
		assertEquals("b\t|O\n\nd\t|O\n\n", read(train));
		assertEquals("a\t|O\n\nc\t|O\n\n", read(val));
		// a row without a trailing space and a last example without a blank line after it
		String nospace = write("1 3\n");
		out(() -> SplitForBootStrap.main(new String[] {"-d", write("a\n\nb\n\nc\n\nd\n"), "-m", nospace, "-r", "0", "-t", train, "-v", val}));
		assertEquals("b\n\nd\n\n", read(train));
		// a row number that is no number ends the run with an error
		assertEquals(1, exit("SplitForBootStrap", "-d", data, "-m", matrix, "-r", "x", "-t", train, "-v", val));
	}

	@Test
	public void splitIntoFiles() throws Exception {
		String prefix = tmp.getRoot() + "/doc";
		SplitIntoFiles.main(new String[] {"-d", write("### d1\na\n\n### d2\nb\nc\n\n"), "-o", prefix});
		assertEquals("### d1\na\n\n", read(prefix + 0));
		assertEquals("### d2\nb\nc\n\n", read(prefix + 1));
		SplitIntoFiles.main(new String[] {"-d", write("x\n==\ny\n==\n"), "-o", prefix, "-s", "=+"});
		assertEquals("y\n\n", read(prefix + 1));
		// the last document needs no separator after it
		SplitIntoFiles.main(new String[] {"-d", write("### d1\na\n\n### d2\nb"), "-o", prefix + "last"});
		assertEquals("### d2\nb\n\n", read(prefix + "last1"));
	}

	@Test
	public void summeriseEvaluationEndsWithAnErrorOnACutReport() throws Exception {
		File dir = tmp.newFolder();
		Files.write(new File(dir, "eval.0").toPath(), "B-location\n segments true=1 pred=1 correct=1\n".getBytes());
		assertEquals(1, exit("summeriseEvaluation", "-d", dir.getPath(), "-f", "eval.*"));
	}

	@Test
	public void stripFirstTokenFromIOB() throws Exception {
		String iob = write("### d1\nID1\t0\t3\t|O\na\t4\t5\t|O\n\n### d2\n### d2b\nID2\t0\t3\t|O\nb\t4\t5\t|O\n");
		assertEquals("### d1\na\t4\t5\t|O\n\n### d2\n### d2b\nb\t4\t5\t|O\n",
				out(() -> StripFirstTokenFromIOB.main(new String[] {"-t", iob})));
	}
}
