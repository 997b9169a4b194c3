/*
 * Command-line tagger that reads blocks of token lines separated by blank lines, pipes each block
 * into an Instance with the model's own pipe, and decodes it with Viterbi. For each token it
 * prints the token, its offsets and its predicted label, optionally followed by a per-segment
 * confidence. It can also write one confidence line per instance to a separate file. The
 * constructor loads the model and builds the matching B-/I- tag lists used for the instance
 * confidence, and tagLists decodes a plain token array directly.
 */
package de.fendedor.scai.bio.crf.user;

import de.fendedor.scai.bio.crf.eval.ConfidenceEstimator;
import de.fendedor.scai.bio.crf.pipe.util.AdditionalInformationSource;

import edu.umass.cs.mallet.base.fst.CRF4;
import edu.umass.cs.mallet.base.fst.Segment;
import edu.umass.cs.mallet.base.fst.confidence.ViterbiConfidenceEstimator;
import edu.umass.cs.mallet.base.pipe.Pipe;
import edu.umass.cs.mallet.base.pipe.iterator.LineGroupIterator;
import edu.umass.cs.mallet.base.types.FeatureVectorSequence;
import edu.umass.cs.mallet.base.types.Instance;
import edu.umass.cs.mallet.base.types.InstanceList;
import edu.umass.cs.mallet.base.types.Sequence;

import jargs.gnu.CmdLineParser;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.PrintStream;
import java.io.Reader;
import java.text.DecimalFormat;
import java.util.Vector;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

/** The linda tagger
 * 
 */
public class Tagger {

	private CRF4 myCRF;

	private Pipe myPipe;
	
	private ConfidenceEstimator confidenceEstimator ;  
	
	private boolean printConfidence;
		
	/**
	 * bTags and iTags are parallel, so index k holds B-X and I-X for the same label X.
	 */
	private String[] bTags;
	
	private String[] iTags;
	
	private PrintStream instanceConfidenceOutstream = null;
	
	private ViterbiConfidenceEstimator viterbiConfidenceEstimator;
	
	private DecimalFormat format;
	
	/**
	 * Wraps an already loaded model. Confidence printing stays off, and no tag lists or
	 * instance-confidence stream are set up.
	 */
	private Tagger(CRF4 myCRF) {
		this.myCRF = myCRF;
		myPipe = myCRF.getInputPipe();
		this.confidenceEstimator = new ConfidenceEstimator(myCRF);
		format = new DecimalFormat("");
	}
	
	/**
	 * @param crffilename
	 */
	public Tagger(String crffilename, boolean printConfidence, String instanceConfidenceOutfile) {
		System.err.println("Loading external tagging module from '"+new File(crffilename).getPath() + "'...");
		ObjectInputStream ois = null;
		FileInputStream modelStream = null;
		try {
			modelStream = new FileInputStream(new File(crffilename));
			// Plain serialization is tried first, and on any failure the file is reopened through
			// gzip.
			ois = new ObjectInputStream(modelStream);
		} catch (Exception e) {
			try {
				if (modelStream != null)
					modelStream.close();
				ois = new ObjectInputStream(new GZIPInputStream(new FileInputStream(new File(crffilename))));
			} catch (FileNotFoundException fnfe) {
				throw new RuntimeException(fnfe);
			} catch (IOException ioe) {
				throw new RuntimeException(ioe);
			}
		}
		CRF4 crf = null;
		try {
			// An object that is not a CRF4 fails the cast and, like a read error, becomes a
			// RuntimeException.
			crf = (CRF4) ois.readObject();
			ois.close();
		} catch (Exception e1) {
			throw new RuntimeException(e1);
		}
		myCRF = crf;
		myPipe = myCRF.getInputPipe();
		this.confidenceEstimator = new ConfidenceEstimator(myCRF, false);
		this.printConfidence = printConfidence;
		
		Vector<String> btags = new Vector<String>();
		Vector<String> itags = new Vector<String>();
		// Only labels starting with B- are collected, and each one adds its matching I- tag.
		for (Object tagname : crf.getOutputAlphabet().getEntries()) {
			String tag = (String) tagname;
			if ( tag.startsWith("B-") ) {
				btags .add(tag);
				itags.add("I-"+tag.substring(2));
			}
		}
		bTags = btags.toArray(new String[0]);
		iTags = itags.toArray(new String[0]);
		
		if (instanceConfidenceOutfile != null) {
			try {
				// If the file cannot be opened, the stack trace is printed and the stream stays
				// null, so no instance-confidence lines are written.
				this.instanceConfidenceOutstream = new PrintStream(instanceConfidenceOutfile);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
		
		// The estimator is built only when a file was named, and tagInstance uses it only while
		// the stream is non-null.
		if (instanceConfidenceOutfile != null)
			viterbiConfidenceEstimator = new ViterbiConfidenceEstimator(myCRF);
		
		format = new DecimalFormat("");
	}

	/** Print usage.
	 */
	private static void printUsage() {
		System.err.println("Usage: Tagger -i, --input filename\n" +
				"              -c, --crfmodel filename\n" +
				"              -o, --output filename\n" +
				"              -s, --instanceconfidence outfilename\n" +
				"              -n, --confidence\n" +
				"                \n");
	}
	
	/** Main method.
	 * 
	 * @param args
	 */
	public static void main(String[] args) {
		CmdLineParser parser = new CmdLineParser();
		CmdLineParser.Option dataInOption = parser.addStringOption('d', "data");
		CmdLineParser.Option inputOption = parser.addStringOption('i', "input");
		CmdLineParser.Option crfmodelOption = parser.addStringOption('c', "crfmodel");
		CmdLineParser.Option outputOption = parser.addStringOption('o', "output");
		CmdLineParser.Option outConfidenceOption = parser.addStringOption('s', "instanceconfidence");
		CmdLineParser.Option confidenceOption =                                    parser.addBooleanOption('n', "confidence");

		try {
			parser.parse(args);
		}
		catch ( CmdLineParser.OptionException e ) {
			System.err.println(e.getMessage());
			printUsage();
			System.exit(2);
		}

		String dataInfile = (String) parser.getOptionValue(inputOption);
		// -i takes precedence over -d when both are given. With neither, standard input is read.
		String datafile = dataInfile!=null ? dataInfile : (String) parser.getOptionValue(dataInOption);
		String crfmodel = (String) parser.getOptionValue(crfmodelOption);
		String outfile = (String) parser.getOptionValue(outputOption);
		String instanceConfidenceOutfile = (String) parser.getOptionValue(outConfidenceOption);
		boolean printConfidence = parser.getOptionValue(confidenceOption)!=null ? true : false; 

		if ( crfmodel == null ) {
			printUsage();
			System.exit(1);
		}

		Tagger tagger = new Tagger(crfmodel, printConfidence, instanceConfidenceOutfile);

		Reader datafilereader = null;
		try {
			if (datafile == null)
				datafilereader = new BufferedReader(new InputStreamReader(System.in));
			else
				datafilereader = new BufferedReader(new FileReader(datafile));
			BufferedReader inputreader = new BufferedReader(datafilereader);
			
			// A missing or empty -o value sends output to standard out, which is not closed
			// afterwards.
			PrintStream outputstream = outfile==null||outfile.isEmpty() ? System.out : new PrintStream(outfile);
			tagger.tag(inputreader, outputstream);

			datafilereader.close();
			if (outputstream != System.out)
				outputstream.close();
			if (tagger.instanceConfidenceOutstream != null)
				tagger.instanceConfidenceOutstream.close();
		}
		catch (IOException e) {
			System.err.println("IOException while accessing " + args[0] + " error: " + e);
			e.printStackTrace();
		}

	}

	/**
	 * @param reader
	 */
	private void tag(BufferedReader reader, PrintStream ps) {
		InstanceList data = new InstanceList(myPipe);
		// Each run of lines up to an empty line becomes one instance.
		LineGroupIterator lineGroupIterator = new LineGroupIterator(reader, Pattern.compile("^$"), false);
		int sumOfSize = 0;
		while (lineGroupIterator.hasNext()) {
			Instance instance = lineGroupIterator.nextInstance().getPipedCopy(myPipe);
			sumOfSize += ((FeatureVectorSequence) instance.getData()).size();
			data.add(instance);
			// apply model
			if (sumOfSize > 100000) {
				tagInstanceList(data, ps);
				data = new InstanceList(myPipe);
			}
		}	
		tagInstanceList(data, ps);
		data = new InstanceList(myPipe);
	}

	
	
	/**
	 * @param data
	 */
	private void tagInstanceList(InstanceList data, PrintStream ps) {
		for ( int i=0; i<data.size(); i++ ) {
			tagInstance(data.getInstance(i), ps);
		}
	}

	/**
	 * @param instance
	 */
	private void tagInstance(Instance instance, PrintStream ps) {

		Sequence input = (Sequence) instance.getData();

		Sequence predOutput = this.myCRF.viterbiPath(input).output();
		
		assert (input.size() == predOutput.size());
		
		Vector<Segment> segments = null;
		int segmentCount=0;
		if (printConfidence) {
			// segments stays null unless confidence printing is on, and it is read only under the
			// same flag.
			segments = confidenceEstimator.collectSegments(instance);
			for (Segment s : segments) 
				s.setConfidence(confidenceEstimator.estimate(s));
		}

		String[][] predictions = new String[2][];
		predictions[0] = ((AdditionalInformationSource)instance.getSource()).toTokens();
		predictions[1] = new String[predictions[0].length];
		
		if(predictions[0].length > 0) {
			for (int i = 0; i < predOutput.size(); i++)
				predictions[1][i] =  predOutput.get(i).toString();
		}
		Vector<Integer> left = ((AdditionalInformationSource)instance.getSource()).getLeft();
		Vector<Integer> right = ((AdditionalInformationSource)instance.getSource()).getRight();

		// print addition information
		((AdditionalInformationSource)instance.getSource()).print(ps);

		// print information of the instance-confidence to the outstream
		if (instanceConfidenceOutstream != null) {
			StringBuffer ret = new StringBuffer();
			for (String s : ((AdditionalInformationSource)instance.getSource()).getAdditionalInformation())
				ret.append(s);
			ret.append("\t");
			// The line holds the source's additional information joined without separators, a tab,
			// the formatted instance confidence, a tab, and the token count.
			ret.append(format.format(viterbiConfidenceEstimator.estimateConfidenceFor(instance, bTags, iTags)) + "\t");
			ret.append(((FeatureVectorSequence)instance.getData()).size());
			instanceConfidenceOutstream.println(ret);
		}

		// print data
		for(int i=0; i < predictions[0].length; i++) {
			// Empty tokens produce no output line.
			if(predictions[0][i].matches("^$"))
				continue;
			
			ps.print(predictions[0][i] + "\t");
			// Without offset lists, both offsets print as 0.
			if (left.size() > 0 && right.size() > 0) {
				ps.print(left.get(i) + "\t");
				ps.print(right.get(i) + "\t");
			} else {
				ps.print("0\t");
				ps.print("0\t");
			}
				ps.print("|" + predictions[1][i]);
			
			if (printConfidence){
				// token is stored in a segment
				if(predictions[1][i].startsWith("B-")) {
					ps.print("\t"+ segments.get(segmentCount++).getConfidence());
				// token is o (not stored in a segment)
				} else {
					if (confidenceEstimator.isUseOther()){
						if (predictions[1][i].startsWith("O")){
							ps.print("\t"+ segments.get(segmentCount++).getConfidence());
						}
					}
				}
				
			}
			ps.println();

		}

		// A blank line closes the instance, matching the blank-line separation of the input.
		ps.println();
	}

	// tags a single sequence of tokens
	public Sequence tagLists (String[] lineArray) throws Exception {
		// Each token becomes a line with zero offsets and the placeholder |O label. A final empty
		// line ends the instance, giving the layout the pipe reads in tag.
		StringBuffer instanceString = new StringBuffer();
		for(int i = 0; i < lineArray.length; i++) {
			instanceString.append(lineArray[i]);
			instanceString.append("\t");
			instanceString.append("0\t0");
			instanceString.append("\t|O");
			instanceString.append("\n");
		}
		instanceString.append("\n");
		Instance inst = new Instance(instanceString.toString(), null, "newInstance0", null);
		inst = inst.getPipedCopy(myPipe);
		Sequence input = (Sequence) inst.getData();
		return(this.myCRF.viterbiPath(input).output());
	}

	public CRF4 getMyCRF() {
		return myCRF;
	}

	public ViterbiConfidenceEstimator getViterbiConfidenceEstimator() {
		return viterbiConfidenceEstimator;
	}
	
	
}
