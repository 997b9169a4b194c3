/*
 * Feeds plain text, XML and tab-separated input to Text2IOB.main and checks the IOB it writes: a
 * "### " header, one line per token with start, end and the label |O, and blank lines between
 * records. run() calls main in this JVM with temporary input and output files. exit() starts a
 * separate JVM for runs whose exit status matters. tokens() checks that each line's offsets cut
 * its token out of the text given.
 */
package de.fendedor.scai.bio.crf.preprocess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;
import java.util.Vector;
import java.util.regex.Pattern;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class Text2IOBTest {

	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	/**
	 * Options come first and -i and -o with the two temp files are appended, so callers pass only
	 * the switches.
	 */
	private String run(String input, String... options) throws IOException {
		File in = dir.newFile(), out = dir.newFile();
		Files.write(in.toPath(), input.getBytes("UTF-8"));
		String[] args = new String[options.length + 4];
		System.arraycopy(options, 0, args, 0, options.length);
		System.arraycopy(new String[] { "-i", in.getPath(), "-o", out.getPath() }, 0, args, options.length, 4);
		Text2IOB.main(args);
		return new String(Files.readAllBytes(out.toPath()), "UTF-8");
	}

	/** Runs Text2IOB in a JVM of its own; gives its exit status, a space and all it printed. */
	private static String exit(String... args) throws Exception {
		Vector<String> command = new Vector<String>(List.of(System.getProperty("java.home") + "/bin/java", "-cp",
				System.getProperty("java.class.path"), Text2IOB.class.getName()));
		command.addAll(List.of(args));
		// Standard error is merged into the output that is read, so error messages count as
		// printed.
		Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
		String printed = new String(p.getInputStream().readAllBytes(), "UTF-8");
		return p.waitFor() + " " + printed;
	}

	/** Checks that every IOB line's offsets point at its token in the text; gives the tokens. */
	private static String tokens(String iob, String text) {
		StringBuffer tokens = new StringBuffer();
		for (String line : iob.split("\n")) {
			if (line.isEmpty() || line.startsWith("### "))
				continue;
			String[] f = line.split("\t");
			// Offsets are start inclusive and end exclusive into the text given, which is the
			// record's text and not the whole input.
			assertEquals(line, f[0], text.substring(Integer.parseInt(f[1]), Integer.parseInt(f[2])));
			assertEquals("|O", f[3]);
			tokens.append(f[0]).append(' ');
		}
		return tokens.toString().trim();
	}

	@Test
	public void everyTokenizerGivesOffsetsOfItsTokens() throws IOException {
		String text = "The IL-2R, (p53-1) in [1,2-dihydro-2H-pyran].";
		// Tokenizer 1 splits at every letter-digit and hyphen boundary, 3 keeps 2R together, and 4
		// and 5 also keep 1,2-dihydro-2H-pyran whole.
		String[] expected = { "The IL - 2 R , ( p 53 - 1 ) in [ 1 , 2 - dihydro - 2 H - pyran ] .",
				"The IL-2R , ( p53-1 ) in [ 1 , 2-dihydro-2H-pyran ] .",
				"The IL - 2R , ( p53 - 1 ) in [ 1 , 2 - dihydro - 2H - pyran ] .",
				"The IL-2R , ( p53-1 ) in [ 1,2-dihydro-2H-pyran ] .",
				"The IL-2R , ( p53-1 ) in [ 1,2-dihydro-2H-pyran ] ." };
		for (int k = 1; k <= 5; k++) {
			String iob = run(text + "\n", "-k", "" + k);
			assertTrue(iob.startsWith("### " + text + "\n"));
			assertEquals("-k " + k, expected[k - 1], tokens(iob, text));
		}
	}

	@Test
	public void xmlTagsAreBlankedOrTheMotherTagsTextIsUsed() throws IOException {
		String xml = "<doc><id>D7</id><abstract>The <b>IL-2</b> gene.</abstract><title>Asthma</title></doc>";
		// Each tag becomes as many spaces as it has characters, so offsets into the raw XML line
		// still point at the same characters.
		String blanked = Pattern.compile("<[^>]*>").matcher(xml).replaceAll(tag -> " ".repeat(tag.group().length()));
		assertEquals("D 7 The IL - 2 gene . Asthma", tokens(run(xml + "\n", "-k", "1", "-x", "-d", "#X"), blanked));
		// The header holds the text of the -d tag, and the tokens with their offsets come from the
		// -m tag's text alone.
		String mother = run(xml + "\n", "-k", "1", "-x", "-d", "/doc/id", "-m", "/doc/abstract");
		assertTrue(mother.startsWith("### D7\n"));
		// a record without the id gets an empty one, and the next record is read
		String noId = run("<doc><abstract>No id.</abstract></doc>\n<!-- [EOR] -->\n" + xml + "\n", "-k", "1", "-x", "-d", "/doc/id", "-m", "/doc/abstract");
		assertTrue(noId, noId.startsWith("### \nNo\t0\t2\t|O\n") && noId.contains("\n### D7\nThe\t0\t3\t|O\n"));
		assertEquals("The IL - 2 gene .", tokens(mother, "The IL-2 gene."));
		File list = dir.newFile();
		Files.write(list.toPath(), "/doc/title\n/doc/abstract\n".getBytes());
		// With -l the listed tags are read in list order, and the reference text puts two tabs
		// after each tag's text, which the offsets count.
		assertEquals("Asthma The IL - 2 gene .", tokens(run(xml + "\n", "-k", "1", "-x", "-d", "#X", "-l", list.getPath()), "Asthma\t\tThe IL-2 gene.\t\t"));
		assertEquals(" D7 The IL-2 gene. Asthma \n", run(xml + "\n", "-k", "1", "-x", "-w"));
	}

	@Test
	public void tabLinesAndHeadersKeepTheirIds() throws IOException {
		// With -a each line is an id, a tab and the text; the id becomes the header, and offsets
		// count from the text after the tab.
		String tab = run("P1\tAsthma in kids.\n\nP2\tNo fever.\n", "-k", "4", "-a");
		assertTrue(tab, tab.contains("### P2\nNo\t0\t2\t|O\n"));
		assertEquals("### P1\nAsthma\t0\t6\t|O\nin\t7\t9\t|O\nkids\t10\t14\t|O\n.\t14\t15\t|O\n\n### P2\n", tab.substring(0, tab.indexOf("No")));
		// With -n a "### " line in the input is kept as the header.
		assertEquals("### doc1\nA\t0\t1\t|O\ntest\t2\t6\t|O\n.\t6\t7\t|O\n\n", run("### doc1\nA test.\n", "-k", "1", "-n"));
	}

	@Test
	public void eachRecordsHeaderHoldsItsOwnLines() throws IOException {
		String iob = run("One.\n<!-- [EOR] -->\nTwo.\nToo.\n<!-- [EOR] -->\nThree.\n", "-k", "1");
		// A record of two lines gets a header line for each before its tokens.
		assertTrue(iob, iob.contains("\n\n### Two.\n### Too.\nTwo\t0\t3\t|O\n"));
		assertTrue(iob, iob.contains("\n\n### Three.\nThree\t0\t5\t|O\n"));
	}

	@Test
	public void failuresExitNonZero() throws Exception {
		File in = dir.newFile(), bad = dir.newFile(), missing = new File(dir.getRoot(), "missing");
		Files.write(in.toPath(), "A test.\n".getBytes());
		Files.write(bad.toPath(), "<doc><id>D1</id><abstract>Broken</doc>\n".getBytes());
		// A missing input, an output in a missing folder, a missing tag list and XML that does not
		// parse must each end with status 1.
		String[][] runs = { { "-k", "1", "-i", missing.getPath() }, { "-k", "1", "-i", in.getPath(), "-o", missing + "/out" },
				{ "-k", "1", "-i", in.getPath(), "-l", missing.getPath() }, { "-k", "1", "-i", bad.getPath(), "-x", "-d", "/doc/id" } };
		for (String[] args : runs)
			assertTrue(String.join(" ", args), exit(args).startsWith("1 "));
		// a record that is no XML tells its own error, not a NullPointerException that follows it
		String printed = exit("-k", "1", "-i", bad.getPath(), "-x", "-d", "/doc/id", "-m", "/doc/abstract");
		assertTrue(printed, printed.startsWith("1 ") && !printed.contains("NullPointerException"));
	}
}
