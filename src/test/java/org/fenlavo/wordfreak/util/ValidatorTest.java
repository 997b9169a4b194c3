/*
 * Writes source files with matching .ann annotation files into a temporary folder and runs
 * Validator over that folder. The report is then searched for the expected lines and totals. VALID
 * is one paragraph of two sentences whose token spans cover TEXT. Each numbered file changes VALID
 * or TEXT in one way, so each file leads to one finding.
 */
package org.fenlavo.wordfreak.util;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ValidatorTest {

	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	/**
	 * 25 characters with the newline. The paragraph span 0..24 stops before the newline.
	 */
	static final String TEXT = "The gene binds. It acts.\n";
	/**
	 * Span 4..8 is "gene"; the tests copy and alter this line to make faulty annotations.
	 */
	static final String NN = "<annotation type=\"NN\" span=\"4..8\" annotator=\"ann1\"/>\n";
	static final String VALID = "<?xml version=\"1.0\"?>\n"
		+ "<annotation type=\"paragraph\" span=\"0..24\" annotator=\"ann1\">\n"
		+ "<annotation type=\"sentence\" span=\"0..15\" annotator=\"ann1\">\n"
		+ "<annotation type=\"DT\" span=\"0..3\" annotator=\"ann1\"/>\n"
		+ NN
		+ "<annotation type=\"gene-generic\" span=\"4..8\" annotator=\"ann1\" note=\"a gene\"/>\n"
		+ "<annotation type=\"VBZ\" span=\"9..14\" annotator=\"ann1\"/>\n"
		+ "<annotation type=\".\" span=\"14..15\" annotator=\"ann1\"/>\n"
		+ "</annotation>\n"
		+ "<annotation type=\"sentence\" span=\"16..24\" annotator=\"ann1\">\n"
		+ "<annotation type=\"PRP\" span=\"16..18\" annotator=\"ann1\"/>\n"
		+ "<annotation type=\"VBZ\" span=\"19..23\" annotator=\"ann1\"/>\n"
		+ "<annotation type=\".\" span=\"23..24\" annotator=\"ann1\"/>\n"
		+ "</annotation>\n"
		+ "</annotation>\n";

	/**
	 * Files are named source_file_1_<n>.src.
	 */
	void write(int n, String text, String ann) throws IOException {
		write("source_file_1_" + n + ".src", text, ann);
	}

	void write(String name, String text, String ann) throws IOException {
		File src = new File(dir.getRoot(), name);
		FileWriter w = new FileWriter(src);
		w.write(text);
		w.close();
		// The annotation file takes the full source name plus ".ann".
		w = new FileWriter(src.getPath() + ".ann");
		w.write(ann);
		w.close();
	}

	@Test
	public void reportsEachFindOfTheFiles() throws IOException {
		write(1, TEXT, VALID);
		// File 2 reverses the span. File 3 adds a zero-length one. File 4 has the verb end at 17,
		// past its sentence's 15. File 5 has a second annotator give another type to the same
		// span.
		write(2, TEXT, VALID.replace(NN, NN.replace("4..8", "8..4")));
		write(3, TEXT, VALID.replace(NN, NN + NN.replace("4..8", "8..8")));
		write(4, TEXT, VALID.replace("9..14", "9..17"));
		write(5, TEXT, VALID.replace(NN, NN + NN.replace("NN", "NNS").replace("ann1", "ann2")));
		// File 6 claims a paragraph past the text. File 7 uses the type "token". File 8 adds text
		// that no paragraph covers. File 9 adds the type "remark".
		write(6, TEXT, VALID.replace("0..24", "0..99"));
		write(7, TEXT, VALID.replace(NN, NN.replace("NN", "token")));
		write(8, TEXT + "Extra words\n", VALID);
		write(9, TEXT, VALID.replace(NN, NN + NN.replace("NN", "remark")));

		String report = new Validator(dir.getRoot(), -1, "BioMed").validate(dir.getRoot());

		assertTrue(report.contains("Reverse Span\tsource_file_1_2.src\tann1\t8..4\tNN\tTOKEN_POS\tgene"));
		assertTrue(report.contains("Colapsed Span\tsource_file_1_3.src\tann1\t8..8"));
		assertTrue(report.contains("Crossed Span!!!\tsource_file_1_4.src\tann1\t0..15(9..17)"));
		assertTrue(report.contains("Multi-Annotation\tsource_file_1_5.src\tann1,ann2\t4..8\tNN,NNS"));
		// 25 is the length of TEXT, newline included.
		assertTrue(report.contains("Current Span:0..25 != Original Span:0..99\tsource_file_1_6.src"));
		assertTrue(report.contains("Token(non POS)\tsource_file_1_7.src\tann1\t4..8\ttoken"));
		// "Extra words" starts right after TEXT's 25 characters and is 11 long, so it spans
		// 25..36.
		assertTrue(report.contains(" Chars not in a Paragraph: \n   [25..36] \"Extra words\""));
		assertTrue(report.contains("Unsupported Annotation\tsource_file_1_9.src\tann1\t0..15(4..8)\tsentence(remark)"));
		assertTrue(report.contains("9 Files Processed"));
		// One valid file, one with warnings and seven invalid add up to the nine processed. Each
		// count must end its own line.
		for (String count : new String[] {"1 Inconsistent Annotation Errors", "1 Invalid Hierarchy Errors",
				"1 Token Errors", "1 Zero Length Span Errors", "1 Crossed Span Errors", "1 Reverse Span Errors",
				"3 Un-Annotated Text Errors", "1 Multi-Annotation Warnings", "1 Valid Files",
				"1 Files with Warnings", "1 Unsupported Annotation Warnings", "7 Invalid Files"})
			assertTrue(count, report.contains(count + "\n"));
	}

	@Test
	public void uncategorisedParentsAndOtherFileNamesAreReported() throws IOException {
		// Here "remark" is made a parent that holds the NN token, and it is still reported as
		// unsupported inside the sentence.
		write(1, TEXT, VALID.replace(NN, NN.replace("NN", "remark").replace("/>", ">") + NN + "</annotation>\n"));
		write(2, TEXT, VALID);
		write("notes.txt", TEXT, VALID);

		String report = new Validator(dir.getRoot(), -1, "BioMed").validate(dir.getRoot());

		assertTrue(report.contains("Unsupported Annotation\tsource_file_1_1.src\tann1\t0..15(4..8)\tsentence(remark)"));
		// notes.txt does not follow the naming pattern, yet it is listed after file 2 and counted
		// as valid, which makes two.
		assertTrue(report.contains("source_file_1_2.src\nnotes.txt\n--------------------------\n\n 2 Valid Files"));
	}
}
