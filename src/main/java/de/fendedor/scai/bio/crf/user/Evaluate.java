package de.fendedor.scai.bio.crf.user;

import jargs.gnu.CmdLineParser;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Vector;

/**
 * Is used for evaluation of a MALLET output with gold standard
 */
public class Evaluate {
      
  private static void printUsage() {
    System.err.println(
        "Usage: Evaluate -i, --input filenametest\n" +
                "                -g, --gold filenamegold\n" +
                "                -t, --tags comma separated\n" +
                "               [-o, --markoverall]\n" +
                "                \n"
                   );
  }
  
  /**
   * Start configuration and evaluation
   */
  public static void main (String[] args) {
    // Add options to command line parser
    CmdLineParser parser = new CmdLineParser();
    CmdLineParser.Option testdataOption = parser.addStringOption('d', "data"); 
    CmdLineParser.Option testInOption = parser.addStringOption('i', "input");
    CmdLineParser.Option golddataOption = parser.addStringOption('g', "gold");
    CmdLineParser.Option tagsOption = parser.addStringOption('t', "tags");
    CmdLineParser.Option markOverallOption = parser.addBooleanOption('o', "markOverall");
    
    // Parse command line
    try {
      parser.parse (args);
    }
    catch ( CmdLineParser.OptionException e ) {
      System.err.println (e.getMessage());
      printUsage();
      System.exit (2);
    }
 
    // Extract the option values; "-i" takes precedence over "-d"
      String testInfile = (String)parser.getOptionValue(testInOption);
      // A value given with -i wins over -d; with neither, the evaluation reads the predicted
      // output from standard input.
      String testfile = (testInfile != null) ? testInfile :
          (String)parser.getOptionValue(testdataOption);
      String goldfile = (String)parser.getOptionValue(golddataOption);
      String tagsString = (String)parser.getOptionValue(tagsOption);
      // The flag is a boolean option, so a non-null value means it was given on the command line.
      boolean markOverall = (parser.getOptionValue(markOverallOption) != null);
    
    // check if required arguments are present
    if (goldfile == null) {
        printUsage();
        System.exit(1);
      }
    
    //  -------------- evaluation starts here ----------------------    
    Reader testfilereader = null;   
    FileReader goldFileReader = null;
    
    try {
      // prepare input
      if (testfile == null)
        testfilereader = new BufferedReader(new InputStreamReader(System.in));
      else testfilereader = new BufferedReader(new FileReader(testfile));
      // This wraps the reader a second time; closing testfilereader below closes the same
      // underlying stream.
      BufferedReader teststream = new BufferedReader(testfilereader);
      BufferedReader goldstream = new BufferedReader(
          goldFileReader = new FileReader(goldfile));
      
      // prepare relevant tags
      String[] tagsArray = (tagsString != null) ? tagsString.split(",") : new String[0];
      Vector<String> tags = new Vector<String>();
      for (String tagName : tagsArray)
          tags.add(tagName);
      
      // add some default behavior when no tags given
      if (tags.size() == 0) {
          tags.add("state-original");
          tags.add("state-altered");
          tags.add("state-generic");
          tags.add("type");
          tags.add("event");
          tags.add("location");
      }
      evaluate(teststream, goldstream, tags, markOverall); // evaluate the tags on the data
    
    // clean up and exit
    testfilereader.close();   
    // The gold reader is closed through goldFileReader because the BufferedReader around it is
    // never kept by name.
    goldFileReader.close();
    
    // catch IO errors and write stack trace before exiting.          
    // TODO be more restrictive
    } catch (IOException e) {
      System.err.println(
              "IOException while accessing " + args[0] + " error: " + e);
      e.printStackTrace();
    } 
  }
  
  
  /**
   * Evaluate on the given buffered readers.
   * A feature of this implementation is that it can handle both ways of
   * segment descriptions, 1) a three-class model (B-, I- and O-), and 
   * alternatively, 2) only a two-class model (B- and O-) in which the max-length
   * of all segments is an upper bound.
   * 
   * It works only on the given features and can therefore explicitly evaluate
   * the features, but it needs to be assumed that the most prominent feature is 
   * the word, so that it is enured that both sequences (bTags and goldTags) are parallel. 
   * 
   * Example: 
   * <code>
   * <br>a_buffer_reader
   * <br>public -
   * <br>action -
   * <br>of -
   * <br>some -
   * </code>
   * 
   * @param testreader BufferedReader of e.g. the CRF output (tokens + tags + probabilities)
   * @param goldreader BufferedReader of a MALLET test set
   */
  private static void evaluate(
      BufferedReader testreader, 
      BufferedReader goldreader, 
      Vector<String> tags,
      boolean markOverall) {
      
      Vector<String> btags = new Vector<String>();
      Vector<String> itags = new Vector<String>();
      
      // prepare mappings and a field for each tag (adjacent to B-tag) 
      HashMap<String, Integer> mapping = new HashMap<String, Integer>();
      // Maps each tag name to its index in tp/fp/fn; duplicate names in the tag list keep the last
      // index.
      int mappingindex = 0;
      for (String tag : tags)
          mapping.put(tag, mappingindex++);
      
      int[] fp = new int[tags.size()];
      int[] tp = new int[tags.size()];
      int[] fn = new int[tags.size()];
      
      for (int i = 0; i < tags.size(); i++) {
          fn[i] = tp[i] = fp[i] = 0;
          btags.add("B-"+tags.get(i));
          itags.add("I-"+tags.get(i));
      }
      
      Object[] segmentStartTags = btags.toArray();
      Object[] segmentContinueTags = itags.toArray();
      String testline = ""; String goldline = ""; 
      
      Vector<String> testsequence = new Vector<String>();
      Vector<String> goldsequence = new Vector<String>();
      
      // --------- read both files and extract the annotations of interest ----- 
      try {
          // Reading stops at the end of whichever file is shorter, and lines past that point are
          // ignored. A gold line is not read once the test file has ended.
          while ((testline  = testreader.readLine()) != null &&
                  (goldline  = goldreader.readLine()) != null) {
              
              // skip lines starting with ###
              if (testline.startsWith("###") || goldline.startsWith("###")) {
                  continue;
              }
              
              // split the lines into columns
              String[] fromtest = testline.split("[ \t]");
              // Each single space or tab splits a column, so two adjacent separators produce an
              // empty column and shift the tag index.
              String[] fromgold = goldline.split("[ \t]");
              
              // check if tokens are parallel 
              if (!fromtest[0].equals(fromgold[0]))
                  throw new Exception("No fitting tokens!");
              
              // fix the reported tag - delete the | sign
              if (fromtest.length > 1 && fromgold.length > 1) {
                  // Lines with more than one column must have at least four; the tag is read from
                  // column 3, for example "word a b |B-event" gives "B-event".
                  if (fromtest[3].startsWith("|"))
                      fromtest[3] = fromtest[3].substring(1);
                  if (fromgold[3].startsWith("|"))
                      fromgold[3] = fromgold[3].substring(1);
              }
                  
              // Single-column lines, such as blank sentence separators, add nothing, so the
              // sequences hold only tagged tokens.
              if (fromtest.length > 1 && fromgold.length > 1) { // no line breaks
                  testsequence.add(fromtest[3]);
                  goldsequence.add(fromgold[3]);
              }
          }
      } catch(Exception e){
          throw new RuntimeException(e);
      } 
      
      // ---------- prepare verification of both files ----- 
      // count the number of tokens in the segment, 0 otherwise
      
      // collect the results for term recognition
      for (int i = 0; i < testsequence.size(); i++) {
          
          int testlength = 0;
          int goldlength = 0;
          
          // Segment length counts the B- token plus the following I- tokens of any class; for
          // example, B-x I-x I-x B-x gives 3 at the first position.
          if (testsequence.get(i).startsWith("B-")) { // calculate true length
              testlength++;
              
              for(int j=i+1; j < testsequence.size() && testsequence.get(j).startsWith("I-"); j++) // e.g. B-org I-org I-org B-org 
                  testlength++;
          }
          
          if (goldsequence.get(i).startsWith("B-")) { // calculate true length
              goldlength++;
              
              for(int j=i+1; j < goldsequence.size() && goldsequence.get(j).startsWith("I-"); j++) // e.g. B-org I-org I-org B-org
                  goldlength++;
          }
          
          if (testlength > 0 && goldlength > 0 
                  && testlength == goldlength
                  && testsequence.get(i).equals(goldsequence.get(i))
                  && mapping.containsKey(testsequence.get(i).substring(2))) {
              // A B- tag whose class is not in the tag list is skipped. tp is never read afterwards.
              tp[mapping.get(testsequence.get(i).substring(2))]++;
          }
      }
      
      evaluate(testsequence, goldsequence, segmentStartTags, segmentContinueTags, markOverall);
      
  }
  
  /**
   * Evaluate on the given sequences.
   * @param predOutput Vector of predicted output sequence
   * @param trueOutput Vector of true sequence
   * @param segmentStartTags Object array of prefixes of B-type tags
   * @param segmentContinueTags Object array of prefixes of I-type tags
   */
  private static void evaluate(
      Vector<String> predOutput,
      Vector<String> trueOutput, 
      Object[] segmentStartTags,
      Object[] segmentContinueTags, 
      boolean markOverall) 
  {
	  int totalTokens = 0;
	  int numCorrectTokens = 0;
	  
	  // Index N, the number of start tags, holds the totals over all classes in the count arrays
	  // below.
	  int allIndex = segmentStartTags.length;
	  
	  // position "i" (i<N) in the following arrays corresponds to class i and
	  // position N to the overall numbers.
	  int[] numTrueSegments = new int[allIndex + 1];
	  int[] numPredictedSegments = new int[allIndex + 1];
	  int[] numCorrectSegments = new int[allIndex + 1];
	  
	  assert (predOutput.size() == trueOutput.size());
	  
	  for (int j = 0; j < trueOutput.size(); j++) {
		  // Check tokens.
		  totalTokens++;
		  if (trueOutput.get(j).equals(predOutput.get(j))) {
			  numCorrectTokens++;
		  }
		  
		  // Check for precision/recall. This is complicated by the fact that
		  // MALLET allows for arbitrary length segments, so we must manage
		  // long token sequences at a time.
		  int predStart = -1;
		  int trueStart = -1;
		  // A gold tag counts for the first class whose start tag matches it.
		  for (int n = 0; n < segmentStartTags.length; n++) { // go through different entity classes
			  if (segmentStartTags[n].equals(trueOutput.get(j))) {
				  numTrueSegments[n]++;
				  numTrueSegments[allIndex]++;
				  trueStart = n;
				  break;
			  }
		  }
		  // A predicted tag keeps the last matching class, with no break, which differs from the
		  // gold loop only when start tags repeat.
		  for (int n = 0; n < segmentStartTags.length; n++) {
			  if (segmentStartTags[n].equals(predOutput.get(j))) {
				  numPredictedSegments[n]++;
				  numPredictedSegments[allIndex]++;
				  predStart = n;
			  }
		  }
		  // A segment can count as correct only where gold and prediction start the same class at
		  // the same token.
		  if (trueStart == -1 || trueStart != predStart) { // not a start tag or the classes differ (?)
			  continue;
		  }
		  
		  // If we're here, then thus far we've succeeded in identifying a start
		  // token. Scan for the end of the segment, both in the model and in 
		  // the true output. This supports segments of arbitrary length.
		  boolean trueContinue = false;
		  boolean predContinue = false;
		  int m = j + 1; // search for end of segment tokens
		  for (; m < trueOutput.size(); m++) {
			  // A segment ends where either side stops continuing with the I- tag of this class;
			  // the lengths must agree for the segment to count.
			  trueContinue = segmentContinueTags[predStart].equals(trueOutput.get(m));
			  predContinue = segmentContinueTags[predStart].equals(predOutput.get(m));
			  if (!trueContinue || !predContinue) // no I- tag
				  break;
		  }
		  // Both branches require trueContinue == predContinue. When m reaches the end with no
		  // break, both are true, or both are false if j is the last token.
		  if (m == trueOutput.size() && trueContinue == predContinue) {
			  numCorrectSegments[predStart]++;
			  numCorrectSegments[allIndex]++;
		  }
		  else if (trueContinue == predContinue) {
			  numCorrectSegments[predStart]++;
			  numCorrectSegments[allIndex]++;
		  }
		  // Now we ignore these cases, where a model's guessed segment ends in
		  // the same token (predContinue == false), but the gold standard has
		  // some more segment tokens. In short, we ignore cut-off segments that are
		  // fine up until the point that the model stopped tagging.
	  }
	  
    // print evaluation summary
	  DecimalFormat f = new DecimalFormat("0.####");
    for (int n = 0; n < numCorrectSegments.length; n++) {
      // A class with no predicted or no gold segments reports 1.0 rather than dividing by zero.
      double precision = (numPredictedSegments[n] == 0.0) ? 1.0 : (double)numCorrectSegments[n] / (double)numPredictedSegments[n];
      double recall = (numTrueSegments[n] == 0.0) ? 1.0 : (double)numCorrectSegments[n] / (double)numTrueSegments[n];
      double f1 = ((recall + precision) == 0.0) ? 0.0 : (2.0 * recall * precision / (recall + precision));
      
      if (markOverall && n >= allIndex)
          System.out.print(">"); // can be used to grep for OVERALL rows
      
      System.out.println((n < allIndex ? segmentStartTags[n].toString() : "OVERALL") + "\t"
                  + f.format(precision) + "\t" + f.format(recall) + "\t" + f.format(f1));
    }
	}
}
