/*
 * Loads a serialized CRF4 model, which may be plain or GZIP-compressed, and reads token lines from
 * a file or standard input. It groups those lines into instances and prints segment-level
 * evaluation scores through MALLET's segmentation evaluators. main parses the options, fills the
 * static myCRF and myPipe fields from the model, then calls the private evaluate. That method
 * derives parallel B-/I- tag lists from the model's output alphabet, optionally passes POS tags to
 * CalculateindexforPOS.getTags, and runs the pretty-print evaluator. The public evaluate works on
 * a caller-built instance list and does not read the static fields.
 */
package de.fendedor.scai.bio.crf.user;

import de.fendedor.scai.bio.crf.pipe.CalculateindexforPOS;

import edu.umass.cs.mallet.base.fst.CRF4;
import edu.umass.cs.mallet.base.fst.MultiSegmentationEvaluator;
import edu.umass.cs.mallet.base.fst.MultiSegmentationEvaluatorPrettyPrint;
import edu.umass.cs.mallet.base.pipe.Pipe;
import edu.umass.cs.mallet.base.pipe.iterator.LineGroupIterator;
import edu.umass.cs.mallet.base.types.InstanceList;

import jargs.gnu.CmdLineParser;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Vector;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

/**
 * Open a MALLET tagger from file, read test data, calculate accuracy
 */

public class EvaluateCRFpp {

	/**
	 * Set from the model file in main and used later by evaluate; main ends with the error if the
	 * model could not be read.
	 */
	private static CRF4 myCRF;
	/**
	 * Taken from the loaded model's input pipe, so test lines are converted by the same pipe
	 * object stored with the model; the private evaluate reads it directly and so depends on main
	 * having set it first.
	 */
	private static Pipe myPipe;

	private static void printUsage() {
		System.err.println("Usage: BioCreativeTagging -i, --input filename\n"
				+ "                          -c, --crfmodel filename\n"
				+ "                          -b, --beta double\n"
				+ "                          -P, --POS filename\n"
				+ "                \n");
	}

	/**
	 * Each stage prints its elapsed milliseconds to standard error, and start is reset after each
	 * stage so the times are per stage, not cumulative.
	 */
	public static void main(String[] args) {
		long start = System.currentTimeMillis();
		CmdLineParser parser = new CmdLineParser();
		// Add some options.
		CmdLineParser.Option betaOption = parser.addStringOption('b', "beta");
		CmdLineParser.Option testInOption = parser.addStringOption('i', "input");
		CmdLineParser.Option crfmodelOption = parser.addStringOption('c', "crfmodel");
		CmdLineParser.Option POSOption = parser.addStringOption('P', "POSfile");

		// Parse the arguments
		try {
			parser.parse(args);
		} catch (CmdLineParser.OptionException e) {
			System.err.println(e.getMessage());
			printUsage();
			System.exit(2);
		}

		// Extract the values
		// parameters
		String POSfile = (String) parser.getOptionValue(POSOption);
		String testfile = (String) parser.getOptionValue(testInOption);
		String betaString = (String) parser.getOptionValue(betaOption);
		// Beta defaults to 1.0 when -b is absent; a non-numeric value makes parseDouble throw
		// NumberFormatException, which ends the run.
		double beta = 1.0;
		if (betaString != null)
			beta = Double.parseDouble(betaString);
		String crfmodel = (String) parser.getOptionValue(crfmodelOption);

		// Only the model is required; a missing input file falls back to standard input.
		if (crfmodel == null) {
			printUsage();
			System.exit(1);
		}

		ObjectInputStream ois = null;
		FileInputStream modelStream = null;
		// open the model file as a plain object stream, falling back to
		// GZIP decompression
		System.err.println("Loading external tagging module from '"
				+ (new File(crfmodel)).getPath() + "'...");
		// If building a plain ObjectInputStream fails, for example because a GZIP header is not a
		// valid serialization header, the raw stream is closed and the file is reopened through
		// GZIPInputStream.
		try {
			modelStream = new FileInputStream(new File(crfmodel));
			ois = new ObjectInputStream(modelStream);
		} catch (Exception e) {
			try {
				if (modelStream != null)
					modelStream.close();
				ois = new ObjectInputStream(new GZIPInputStream(
						new FileInputStream(new File(crfmodel))));
			} catch (FileNotFoundException notFound) {
				// A missing model file fails both attempts, so it ends up here wrapped in an
				// unchecked exception.
				throw new RuntimeException(notFound);
			} catch (IOException ioe) {
				throw new RuntimeException(ioe);
			}
		}
		System.err.println("Initialized: "
				+ (System.currentTimeMillis() - start));
		start = System.currentTimeMillis();
		// read the objects from file
		try {
			// A serialized object that is not a CRF4 fails the cast, and that failure is rethrown
			// as a RuntimeException.
			myCRF = (CRF4) ois.readObject();
			myPipe = myCRF.getInputPipe();
			ois.close();
		} catch (Exception ex) {
			throw new RuntimeException(ex);
		}

		System.err.println("Read model: "
				+ (System.currentTimeMillis() - start));
		start = System.currentTimeMillis();

		try {

			Reader testfilereader;
			// -------------------- prepare input ----------------------
			if (testfile == null)
				testfilereader = new BufferedReader(new InputStreamReader(
						System.in));
			else
				testfilereader = new BufferedReader(new FileReader(testfile));
			BufferedReader teststream = new BufferedReader(testfilereader);

			System.err.println("Initialized data stream: "
					+ (System.currentTimeMillis() - start));
			start = System.currentTimeMillis();

			// ------------ Evaluation starts here -------------------------
			evaluate(teststream, myCRF, beta, POSfile);

			System.err.println("Evaluated: "
					+ (System.currentTimeMillis() - start));
			start = System.currentTimeMillis();

			// ------------ Clean up -------------------------------------

			testfilereader.close();

			// catch IO errors and write stack trace before exiting.
			// TODO be more restrictive
		} catch (IOException e) {
			System.err.println("IOException while accessing " + args[0]
					+ " error: " + e);
			e.printStackTrace();

		}
	}

	private static void evaluate(BufferedReader testreader, CRF4 crf,
			double beta, String POSfile) throws IOException {
		Vector<String> btags = new Vector<String>();
		Vector<String> itags = new Vector<String>();
		// Only labels starting with "B-" create a segment class, and each one adds its I-
		// counterpart at the same index, so both arrays stay parallel; for example, B-gene at
		// index 0 pairs with I-gene at index 0.
		for (Object tagname : crf.getOutputAlphabet().getEntries()) {
			String tag = (String) tagname;
			if (tag.startsWith("B-")) {
				btags.add(tag);
				itags.add("I-" + tag.substring(2));
			}
		}
		
		if (POSfile != null) {
			FileReader fileReader = new FileReader(POSfile);
			BufferedReader bufferedReader = new BufferedReader(fileReader);
			ArrayList<String> POSlines = new ArrayList<String>();
			String line = null;
			while ((line = bufferedReader.readLine()) != null) {
				line = line.trim();
				// The second "|"-separated field of each trimmed line is kept, so "a|b" yields
				// "b"; a line with no "|" throws ArrayIndexOutOfBoundsException.
				String[] temp = line.split("\\|");
				POSlines.add(temp[1]);
			}

			bufferedReader.close();
			String[] POStags = new String[POSlines.size()];
			POStags = POSlines.toArray(POStags);
			CalculateindexforPOS.getTags(POStags);
		} else System.out.println("\nPOSfile has to be provided\n");
		
		// Test lines are grouped into one instance per block ended by an empty line, matched by
		// the "^$" pattern, and each group is converted by myPipe.
		long start = System.currentTimeMillis();
		// create dataset by group
		InstanceList testdata = new InstanceList(myPipe); // new instance of
															// instance list
		testdata.add(new LineGroupIterator(testreader, Pattern.compile("^$"),
				false));
		System.err.println("Size of dataset: " + testdata.size());
		System.err.println("Grouped Data: "
				+ (System.currentTimeMillis() - start));

		start = System.currentTimeMillis();

		// ----------------- evaluate the tagger -----------------------------

		MultiSegmentationEvaluatorPrettyPrint eval = new MultiSegmentationEvaluatorPrettyPrint(
				btags.toArray(), itags.toArray(), false, beta, System.out);

		// Scores go to System.out through the evaluator built above with the given beta.
		eval.evaluate(crf, true, 0, true, 0.0, null, null, testdata);

		System.err.println("Duration: " + (System.currentTimeMillis() - start));
	}

	/**
	 * Derives the B-/I- tag lists the same way as the private overload but takes prebuilt test
	 * data and a description label, and prints its duration only when withtime is true.
	 */
	public static void evaluate(InstanceList testdata, CRF4 crf, String description, boolean withtime) {
		long starttime = System.currentTimeMillis();
		Vector<String> btags = new Vector<String>();
		Vector<String> itags = new Vector<String>();
		for (Object tagname : crf.getOutputAlphabet().getEntries()) {
			String tag = (String) tagname;
			if (tag.startsWith("B-")) {
				btags.add(tag);
				itags.add("I-" + tag.substring(2));
			}
		}
		MultiSegmentationEvaluator eval = new MultiSegmentationEvaluator(btags.toArray(), itags.toArray(), false);
		eval.testPrettyPrinter(crf, testdata, description, null);
		if (withtime) System.out.println("Duration: " + (System.currentTimeMillis() - starttime));
	}

}
