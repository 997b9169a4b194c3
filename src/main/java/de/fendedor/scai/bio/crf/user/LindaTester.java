/*
 * Tags free text with a CRF model and returns the labeled spans as Entity objects. The constructor
 * loads the model and fills the static model, pipe and tokenizers, and every static tagging method
 * reads these, so a constructor must run before tagline. tagline turns the text into tab-separated
 * token lines with character offsets and pipes them into an Instance. It then runs Viterbi
 * decoding and groups the B-/I- labels into entities with their spans in the original text.
 */
package de.fendedor.scai.bio.crf.user;

import de.fendedor.scai.bio.crf.pipe.util.AdditionalInformationSource;
import de.fendedor.scai.bio.crf.user.tools.Entity;
import de.fendedor.scai.bio.crf.util.tokenizer.Tokenizers;

import edu.umass.cs.mallet.base.fst.CRF4;
import edu.umass.cs.mallet.base.pipe.Pipe;
import edu.umass.cs.mallet.base.types.Instance;
import edu.umass.cs.mallet.base.types.Sequence;
import edu.umass.cs.mallet.grmm.learning.ACRF;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.PrintStream;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

public class LindaTester {
	
	private BufferedReader in;
	private PrintStream out;
	
	private static final String modelFile = "";
	private static final String jarModelResource = "/CRF-DISORDER.crf";
	private static Tokenizers tokenizers;
	
	/**
	 * These are shared by all callers, and each constructor call replaces them.
	 */
	private static CRF4 model;
	private static Pipe pipe;
	private String eorString;
	
	
	/**
	 * Reads the model from the jar (or from the model file if the resource
	 * is missing) and inits the tokenizers
	 */
	public LindaTester() {
		System.err.println("Initializing Linda for API-use!");
		this.in = null;
		this.out = null;
		// The leading slash makes the lookup start at the classpath root. A null stream means the
		// resource is not packaged, and the model file is used instead.
		InputStream crfModelInputStream = getClass().getResourceAsStream(jarModelResource);
		if (crfModelInputStream == null) {
			System.err.println("Reading model from ");
			model = load(new File(modelFile), false);
		} else {
			System.err.println("Reading model file as resource...");
			model = load(crfModelInputStream, jarModelResource, false);
		}
		// The pipe stored with the model is reused, so incoming text is turned into features the
		// same way the model expects.
		pipe = model.getInputPipe();
		tokenizers = new Tokenizers(1);
	}
	
	/**
	 * Main method.
	 * 
	 * @param args
	 * @throws IOException
	 */
	public static void main(String args[]) throws IOException {
		 // The constructor is needed only for its side effect of filling the static model, pipe
		 // and tokenizers that tagline uses.
		 new LindaTester();
		 Entity[] es = LindaTester.tagline("1234", "the man has fever and hypertension");
		 for (Entity e : es) {
			 System.out.println(e.toCsv());
		 }
	}
	
	 /**
	  * Reads the whole file in 1024-character chunks. Only numRead characters are appended each
	  * time, so a short final read adds no leftover characters.
	  */
	 private static String readFileAsString(String filePath) throws java.io.IOException
	 {
	     StringBuffer fileData = new StringBuffer(1000);
	     BufferedReader reader = new BufferedReader(new FileReader(filePath));
	     char[] buf = new char[1024];
	     int numRead = 0;
	     while((numRead = reader.read(buf)) != -1)
	     {
	         String readData = String.valueOf(buf, 0, numRead);
	         fileData.append(readData);
	         buf = new char[1024];
	     }
	     reader.close();
	     return fileData.toString();
	 }
	
	/**
	 * Tags one line of the form ID\tText and prints the found entities.
	 * 
	 * @param line
	 * @throws IOException
	 */
	private static void ner(String line) throws IOException {

		int lineNo = 0;
		Pattern ctnrl = Pattern.compile("");
		Matcher m = ctnrl.matcher("");

		m.reset(line);
		line = m.replaceAll("");
		lineNo++;
		if (lineNo % 1000 == 0)
			System.err.print("#" + lineNo + "\r");
		// The id is everything before the first tab. A line without a tab makes indexOf return -1,
		// and substring then throws.
		int tab = line.indexOf('\t');
		String id = line.substring(0, tab);
		String text = line.substring(tab + 1);
		Entity[] result = tagline(id, text);
		for (Entity e : result) {
			System.out.println(e.getReferingId() +"|"+ e.getUntokenized() +"|"+ e.getLeft() +"|"+ (e.getLeft() + e.getUntokenized().length()));
		}

	}

	/**
	 * Tags a text and returns the found entities.
	 * 
	 * @param id
	 * @param line
	 * @return
	 */
	public static Entity[] tagline(String id, String line) {
		// If no constructor has run, pipe is still null and the call fails.
		Instance instance = textLine2Instance(id, line);
		return tagInstance(id, instance);
	}

	/**
	 * Builds entities from the predicted classes of the tokens.
	 * 
	 * @param classes
	 * @param tokens
	 * @param left
	 * @param right
	 * @return
	 */
	private static Entity[] sequences2Entities(String referingId,
			String[] classes, String[] tokens, Vector<Integer> left,
			Vector<Integer> right) {
		Vector<Entity> entities = new Vector<Entity>();
		String currentLabel = null;
		// Each B- tag opens an entity that runs over the following tokens until the next B- tag or
		// a tag starting with O, and any other tag such as I- extends it. Example: tags B-X, I-X,
		// O on "high", "fever", "today" give one entity "high fever" labeled X.
		for (int i = 0; i < classes.length; i++) {
			if (classes[i].startsWith("B-")) {
				StringBuffer entityTokens = new StringBuffer(); // tokenized
				StringBuffer untokenizedTokens = new StringBuffer(); // not
																		// tokenized
				entityTokens.append(tokens[i] + " ");
				untokenizedTokens.append(tokens[i]);
				currentLabel = classes[i];
				int leftBound = left.get(i);
				int rightBound = right.get(i);
				for (int j = i + 1; j < classes.length; j++) {
					if (classes[j].startsWith("B-")
							|| classes[j].startsWith("O")) {
						// Setting i to j-1 lets the outer i++ resume at the token that ended the
						// entity, so a B- directly after it opens a new entity.
						i = j - 1;
						break;
					}
					entityTokens.append(tokens[j] + " ");
					// Inserts one space per character of gap between the previous token's end and
					// this token's start. For example, "high" ending at 4 and "fever" starting at
					// 5 give one space, so the untokenized text matches the source.
					for (int k = 0; k < -1
							* (right.get(j - 1) - left.get(j)); k++)
						untokenizedTokens.append(" ");
					untokenizedTokens.append(tokens[j]);
					rightBound = right.get(j);
				}
				// The label drops the two-character prefix. The bounds run from the first token's
				// left offset to the last token's right offset.
				Entity entity = new Entity(currentLabel.substring(2),
						entityTokens.toString(), untokenizedTokens.toString(),
						leftBound, rightBound, "-1", referingId);
				entities.add(entity);
				entityTokens = new StringBuffer();
			}
		}
		return entities.toArray(new Entity[0]);

	}

	/**
	 * apply model
	 * 
	 * @param instance
	 * @return
	 */
	private static Entity[] tagInstance(String id, Instance instance) {
		Sequence input = (Sequence) instance.getData();
		Sequence predOutput = model.viterbiPath(input).output();
		assert (input.size() == predOutput.size());
		// Row 0 holds the source tokens and row 1 holds the predicted label for each token,
		// aligned by index.
		String[][] predictions = new String[2][];
		predictions[0] = ((AdditionalInformationSource) instance.getSource()).toTokens();
		predictions[1] = new String[predictions[0].length];
		if (predictions[0].length > 0)
			for (int j = 0; j < predOutput.size(); j++)
				predictions[1][j] = predOutput.get(j).toString();
		Vector<Integer> left = ((AdditionalInformationSource) instance.getSource()).getLeft();
		Vector<Integer> right = ((AdditionalInformationSource) instance.getSource()).getRight();
		return sequences2Entities(id, predictions[1],
						predictions[0], left, right);
	}

	/**
	 * Tokenizes the text and pipes it into an instance
	 * 
	 * @param line
	 * @return
	 */
	public static Instance textLine2Instance(String id, String line) {
		// Adds a header line carrying the id in front of the token lines, and the model's pipe
		// turns that string into the Instance.
		String iob = "### " + id + "\n" + text2iob(line, false);
		Instance instance = new Instance(iob, null, null, null);
		return pipe.pipe(instance);
	}

	/**
	 * Converts a text into lines of token, left and right offset.
	 * 
	 * @param line
	 * @return
	 */
	public static String text2iob(String line, boolean noOffsets) {
		String[] tokens = tokenizers.tokenize(line).split(" ");
		int currentPos = 0;
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < tokens.length; i++) {
			// Each search starts at the previous token's end, so repeated words get their own
			// offsets. Example: in "the man", "the" is found at 0 and ends at 3, then "man" is
			// searched from 3, found at 4, and ends at 7.
			if (i > 0)
				currentPos += tokens[i - 1].length();
			buf.append(tokens[i]);
			currentPos = line.indexOf(tokens[i], currentPos);
			buf.append("\t");
			buf.append((noOffsets ? 0 : currentPos));
			buf.append("\t");
			buf.append((noOffsets ? 0 : currentPos + tokens[i].length()));
			buf.append("\t");
			// Every line gets the placeholder label |O, and the model supplies the real labels at
			// decoding.
			buf.append("|O");
			buf.append("\n");
		}
		return buf.toString();

	}

	private static void printMessage() {
		System.err
				.println("Learning and Inference for Name Detection Architecture (Linda)");
		System.err.println("Medical Disorder Name Recognition: Linda.Med-Disorder");

	}

	private static void printUsage() {
		System.err
				.println("To get some help:\n       Linda -h, --help\n"
						+ "---------------------------------------------------------------------------------------------\n"
						+ "Usage for Named Entity Recognition:\n"
						+ "---------------------------------------------------------------------------------------------\n"
						+ "       Linda [ -i, --input filename ]             (file with input in the format ID\\tText)\n"
						+ "             [ -o, --output filename ]\n"
						+ "    Giving no input or output file means reading from standard in\n"
						+ "    respectively writing to standard out\n"
						+ "---------------------------------------------------------------------------------------------\n");

	}

	
	/**
	 * @param modelFile
	 *            the model file
	 * @return reference to the loaded CRF
	 */
	private static CRF4 load(File modelFile, boolean verbose) {
		if(verbose)
			System.err.println("Loading CRF...");
		// When not verbose, System.err goes to a temporary file while the model loads, which hides
		// any deserialization chatter. The finally block restores the original stream.
		PrintStream oldErr = System.err;
		if(!verbose) try {
			File tmp = File.createTempFile("scai", "tmp");
			tmp.deleteOnExit();
			System.setErr(new PrintStream(tmp));
		} catch (IOException e) {
			e.printStackTrace();
		}
		CRF4 crf = null;
		try {
			// load crf-object
			ObjectInputStream ois;
			FileInputStream modelStream = new FileInputStream(modelFile);
			try {
				// Gzip is tried first. If the header is not gzip, the file is reopened because the
				// failed attempt has already consumed bytes from the first stream.
				ois = new ObjectInputStream(new GZIPInputStream(modelStream));
			} catch (IOException exception) {
				if(verbose)
					System.err
						.println("Error while reading model... trying without gzip...");
				modelStream.close();
				ois = new ObjectInputStream(new FileInputStream(modelFile));
			}
			Object o = ois.readObject();
			ois.close();
			// Only a CRF4 is accepted. An ACRF or any other object raises an IOException, which
			// the catch below wraps in a RuntimeException like every other failure.
			if (o instanceof CRF4) {
				crf = (CRF4) o;
			} else if (o instanceof ACRF) {
				throw new IOException("This program cannot deal with GRMM in the moment!");
			} else {
				throw new IOException(modelFile + " holds no CRF");
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		} finally {
			if(System.err != oldErr) System.err.close();
			System.setErr(oldErr);
		}
		// Printed after System.err is restored, so it appears even when loading is silent.
		System.err.println("Loading finished...");
		return crf;
	}

	/**
	 * Works like the file variant but reads a classpath stream. It needs the resource name to
	 * reopen the stream for the plain fallback, because the failed gzip read cannot be rewound.
	 */
	private static CRF4 load(InputStream crfModelInputStream,
			String crfModelName, boolean verbose) {
		if(verbose)
			System.err.println("Loading CRF....");
		PrintStream oldErr = System.err;
		if(!verbose) try {
			File tmp = File.createTempFile("scai", "tmp");
			tmp.deleteOnExit();
			System.setErr(new PrintStream(tmp));
		} catch (IOException e) {
			e.printStackTrace();
		}
		CRF4 crf = null;
		try {
			// load crf-object
			ObjectInputStream ois;
			try {
				ois = new ObjectInputStream(
						new GZIPInputStream(crfModelInputStream));
			} catch (IOException exception) {
				if(verbose)
					System.err
						.println("Error while reading model... trying without gzip...");
				crfModelInputStream.close();
				crfModelInputStream = LindaTester.class
						.getResourceAsStream(crfModelName);
				ois = new ObjectInputStream(crfModelInputStream);
			}
			Object o = ois.readObject();
			ois.close();
			if (o instanceof CRF4) {
				crf = (CRF4) o;
			} else if (o instanceof ACRF) {
				throw new IOException("This program cannot deal with GRMM in the moment!");
			} else {
				throw new IOException(crfModelName + " holds no CRF");
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		} finally {
			if(System.err != oldErr) System.err.close();
			System.setErr(oldErr);
		}
		oldErr.println("Loading finished.");
		return crf;
	}
}
