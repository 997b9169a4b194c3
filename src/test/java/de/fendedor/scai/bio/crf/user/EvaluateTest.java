package de.fendedor.scai.bio.crf.user;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class EvaluateTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static final String GOLD = "### d1\nAspirin\t0\t7\t|B-type\nand\t8\t11\t|O\n"
			+ "heavy\t12\t17\t|B-location\nrain\t18\t22\t|I-location\n.\t22\t23\t|O\n\n"
			+ "### d2\nNew\t0\t3\t|B-event\nYork\t4\t8\t|I-event\nis\t9\t11\t|O\nbig\t12\t15\t|B-type\n\n";

	/** runs Evaluate on the gold data and a tagging of it, returns what it prints */
	private String evaluate(String tagged, String... options) throws IOException {
		File t = tmp.newFile(), g = tmp.newFile();
		Files.write(t.toPath(), tagged.getBytes());
		Files.write(g.toPath(), GOLD.getBytes());
		String[] args = new String[options.length + 4];
		System.arraycopy(new String[] {"-i", t.getPath(), "-g", g.getPath()}, 0, args, 0, 4);
		System.arraycopy(options, 0, args, 4, options.length);
		PrintStream old = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf, true));
		try {
			Evaluate.main(args);
		} finally {
			System.setOut(old);
		}
		return buf.toString();
	}

	@Test
	public void perTagAndOverall() throws IOException {
		// "heavy" alone is cut off, "is" is a false type; Aspirin, New York and big are right
		String tagged = GOLD.replace("rain\t18\t22\t|I-location", "rain\t18\t22\t|O")
				.replace("is\t9\t11\t|O", "is\t9\t11\t|B-type");
		assertEquals("B-type\t0.6667\t1\t0.8\nB-location\t0\t0\t0\nB-event\t1\t1\t1\n"
				+ ">OVERALL\t0.6\t0.75\t0.6667\n", evaluate(tagged, "-t", "type,location,event", "-o"));
	}

	@Test
	public void tagsLeftOutAreNotCounted() throws IOException {
		// right segments of classes not asked for must neither count nor stop the evaluation
		assertEquals("B-type\t1\t1\t1\nOVERALL\t1\t1\t1\n", evaluate(GOLD, "-t", "type"));
	}

	@Test
	public void longerPredictedSegmentIsWrong() throws IOException {
		String tagged = GOLD.replace(".\t22\t23\t|O", ".\t22\t23\t|I-location");
		assertEquals("B-location\t0\t0\t0\nOVERALL\t0\t0\t0\n", evaluate(tagged, "-t", "location"));
	}
}
