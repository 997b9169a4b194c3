/*
 * Scores found entity mentions against a gold file and prints the true positive, false positive
 * and false negative counts with precision, recall and F1. main builds the output stream and input
 * reader from the options, and evaluate does the rest. Both inputs are blocks that open with a ">"
 * header line and list one mention per line. The gold file is loaded into a map from header to a
 * set of mentions, and each found document is scored when a blank line ends it. A matched gold
 * mention is removed from its set, so whatever remains becomes the false negatives for that
 * document.
 */
package de.fendedor.scai.bio.crf.user.tools;

import jargs.gnu.CmdLineParser;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.Reader;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

/** 
 * Computes Precision, recall and F1-value of a set of found and given entity mentions
 * 
 * Prints to STDOUT or to the given output file
 *
 */
public class Performance {

	PrintStream out;
	/**
	 * Must be a BufferedReader, because evaluate casts it to one to read lines.
	 */
	Reader in;
	boolean verbose;
	/**
	 * When set, a found mention matches any gold mention that contains it as a substring, rather
	 * than only an identical one.
	 */
	boolean subset;

	private static void printUsage() {
		//TODO define options (minimal option: input or directory and gold)
		System.err.println("Usage: GetEntitiesFromXML -i, --input file\n"
						+ "                          -g, --gold file\n"
						+ "                          -v, --verbose\n"
						+ "                          -s, --subset (not a exact match but finding a part is only necessary)\n"
						+ "                          -h, --help\n"
						+ "                \n"
		);
	}
	
	
	
	public Performance(PrintStream out, Reader in, boolean verbose, boolean subset) {
		this.out = out;
		this.in = in;
		this.verbose = verbose;
		this.subset = subset;
	}
	
	
	
	public static void main(String[] args) {
		//parsing commandline options
		CmdLineParser parser = new CmdLineParser();
		CmdLineParser.Option inOption = parser.addStringOption('i',"input");
		CmdLineParser.Option outOption = parser.addStringOption('o',"output");
		CmdLineParser.Option goldOption = parser.addStringOption('g',"gold");
		CmdLineParser.Option helpOption = parser.addBooleanOption('h',"help");
		CmdLineParser.Option verboseOption = parser.addBooleanOption('v',"verbose");
		CmdLineParser.Option subsetOption = parser.addBooleanOption('s',"subset");
		//Execution
		try {
			parser.parse(args);
		} catch (CmdLineParser.OptionException e) {
			System.err.println(e.getMessage());
			printUsage();
			System.exit(2);
		}
		//handling of parsed options
		String inputfile = (String) parser.getOptionValue(inOption);
		String outfile = (String) parser.getOptionValue(outOption);
		String goldfile = (String) parser.getOptionValue(goldOption);
		boolean help = parser.getOptionValue(helpOption)!=null;
		boolean verbose = parser.getOptionValue(verboseOption)!=null;
		boolean subset = parser.getOptionValue(subsetOption)!=null;
		
		// Without a gold file the tool stops with code 1, while option parse errors stop it with
		// code 2.
		if(help || goldfile == null) {
			printUsage();
			System.exit(1);
		}
		PrintStream out = null;
		try {
			// A missing or empty output name writes to standard output.
			out = outfile == null || outfile.isEmpty() ? System.out : new PrintStream(outfile);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			System.exit(1);
		}
		Reader inputreader = null;
		if (inputfile == null) {
			inputreader = new BufferedReader(new InputStreamReader(System.in));
		} else {
			try {
				inputreader = new BufferedReader(new FileReader(inputfile));
				
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				System.exit(1);
			}
		}
		
		Performance performance = new Performance(out,inputreader,verbose, subset);

		performance.evaluate(goldfile);
	}



	
	
	//"main" function
	private void evaluate(String goldfile) {
		// read gold
		HashMap<String, HashSet<String>> gold = new HashMap<String, HashSet<String>>();
		try {
			FileReader fr;
			BufferedReader br = new BufferedReader(fr = new FileReader(goldfile));
			String line;
			String key = null;
			while((line= br.readLine())!=null) {
				if(line.startsWith(">")){
					// Header lines are stored whole, ">" included, so found headers must match
					// them exactly. Mentions before the first header go under a null key, which
					// the final false negative count skips.
					key=line;
				}else if(!line.matches("^$")){
					//create if not existing
					if(!gold.containsKey(key)) {
						gold.put(key, new HashSet<String>());
					}
					gold.get(key).add(line);
				}
			}
			fr.close(); br.close();
		} catch (IOException e) {
			e.printStackTrace();
			System.exit(1);
		}
		
		int tp =0;
		int fp =0;
		int fn =0;
		
		HashMap<String, HashMap<String, HashSet<String>>> results = null;
		if(verbose) {
			results = new HashMap<String, HashMap<String,HashSet<String>>>();
		}
		
		String line;
		// documents of the found input, so that gold documents missing there count as false negatives
		HashSet<String> seen = new HashSet<String>();
		try {
			String key = null;
			HashSet<String> found = new HashSet<String>();
			// After end of input the loop runs once more while a document is still open, so a last
			// block with no trailing blank line is still scored. Closing it sets key to null,
			// which ends the loop.
			while((line = ((BufferedReader) in).readLine())!=null || key!=null) {
				// a last document with no blank line after it is scored as if one followed
				if(line==null) line = "";
				if(line.startsWith(">")){
					key = line;
					seen.add(key);
					if(verbose) {
						// A header that appears again reuses its TP/FP/FN sets, so the verbose
						// output for it also lists earlier entries.
						if(!results.containsKey(key)) {
							results.put(key, new HashMap<String, HashSet<String>>());
							results.get(key).put("TP", new HashSet<String>());
							results.get(key).put("FP", new HashSet<String>());
							results.get(key).put("FN", new HashSet<String>());
						}
					}
				}else if(!line.matches("^$")){
					// Only lines that are exactly empty end a document. Mentions before any header
					// stay in found and are scored with the next document.
					found.add(line);
				}else if(line.matches("^$") && key!=null){
					if(!subset) {
						for(String e : found) {
							if(gold.get(key) != null && gold.get(key).contains(e)) {
								tp++;
								// Removing the matched gold mention leaves the unmatched ones for
								// the false negative count. It also stops a repeated header from
								// matching the same mention twice.
								gold.get(key).remove(e);
								if(verbose) {
									results.get(key).get("TP").add(e);
								}
							}else {
								fp++;
								if(verbose) {
									results.get(key).get("FP").add(e);
								}
							}
						}
						// Each gold mention still left for this document counts as one false
						// negative.
						fn+=gold.get(key) != null ? gold.get(key).size() : 0;
						if(verbose &&gold.get(key) != null) {
							for(String e : gold.get(key).toArray(new String[0])) {
								results.get(key).get("FN").add(e);
							}
						}
						if(verbose) {
							//Print results
							out.println(key);
							out.println("TP");
							for(String e : results.get(key).get("TP")) {
								out.println(e);
							}
							out.println();
							out.println("FP");
							for(String e : results.get(key).get("FP")) {
								out.println(e);
							}
							out.println();
							out.println("FN");
							for(String e : results.get(key).get("FN")) {
								out.println(e);
							}
							out.println();
						}
						found = new HashSet<String>();
						key = null;
					}else {
						// gold terms already matched by an earlier found term of this document
						HashSet<String> usedGoldTerms = new HashSet<String>();
						for(String e : found) {
							boolean inGold=false;
							String matchedGoldTerm = null;
							if(gold.get(key) != null) {
							// If several gold mentions contain the found string, the last one in
							// HashSet order is taken. For example, found "kinase" with gold
							// {"protein kinase"} counts as a TP and removes "protein kinase".
							for(String goldTerm : gold.get(key)) {
								if(goldTerm.indexOf(e)!=-1) {
									inGold=true;
									matchedGoldTerm=goldTerm;
								}
							}
							}
							if(inGold) {
								tp++;
								gold.get(key).remove(matchedGoldTerm);
								if(verbose) {
									results.get(key).get("TP").add(e);
								}
								usedGoldTerms.add(matchedGoldTerm);
							}else {
								boolean alreadyInGold = false; 
								// A found string that sits inside a gold mention already used by
								// this document counts as neither TP nor FP. After "kinase" has
								// matched, a found "protein" falls in this case.
								for(String goldTerm : usedGoldTerms) {
									if(goldTerm.indexOf(e)!=-1) {
										alreadyInGold=true;
									}
								}
								if(!alreadyInGold) {
									fp++;
									if(verbose) {
										results.get(key).get("FP").add(e);
									}
								}
							}
						}
						fn+=gold.get(key) != null ? gold.get(key).size() : 0;
						if(verbose && gold.get(key) != null) {
							for(String e : gold.get(key).toArray(new String[0])) {
								results.get(key).get("FN").add(e);
							}
						}
						if(verbose) {
							//Print results
							out.println(key);
							out.println("TP");
							for(String e : results.get(key).get("TP")) {
								out.println(e);
							}
							out.println();
							out.println("FP");
							for(String e : results.get(key).get("FP")) {
								out.println(e);
							}
							out.println();
							out.println("FN");
							for(String e : results.get(key).get("FN")) {
								out.println(e);
							}
							out.println();
						}
						found = new HashSet<String>();
						key = null;
					}
					
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Gold documents whose header never appears in the input add all their mentions to the
		// false negative count.
		for(String key : gold.keySet()) {
			if(key!=null && !seen.contains(key)) {
				fn+=gold.get(key).size();
			}
		}

		// Print results
		if(verbose) {
			out.println();
		}
		out.println("TP: "+tp);
		out.println("FP: "+fp);
		out.println("FN: "+fn);
		out.println();
		// With tp=8, fp=2, fn=4, recall is 8/12=0.6667, precision is 8/10=0.8 and F1 is
		// 2*0.8*0.6667/1.4667=0.7273. A zero denominator gives 0.0/0.0, which prints NaN.
		double recall = (double)tp / ((double)tp+fn);
		double precision = (double)tp / ((double)tp+fp);
		double f1 = (2d * recall * precision) / ( precision + recall);
		out.println("Precision \t"+precision);
		out.println("Recall    \t"+recall);
		out.println("F_1       \t"+f1);
	}

}
