/*
 * Rewrites IOB input so that each sentence becomes its own blank-line-terminated block. start
 * reads lines from the input chosen in the constructor, collecting token lines and "###" header
 * lines until a blank line. splitInstance then prints that block, inserting a blank line and a
 * repeat of the headers after each sentence-final punctuation token. The constructor must succeed
 * before start runs; main checks this and reports the failure otherwise.
 */
package de.fendedor.scai.bio.crf.user.tools;

import jargs.gnu.CmdLineParser;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URISyntaxException;
import java.util.Vector;

/**
 * Splits the sentences in a .IOB file, so that
 * one sentence is per line/empty-line terminated block.
 * Sentence boundaries are defined by the words "." and "?" and "!".
 */
public class IOBSentenceSplit {
	
	/**
	 * Both are opened once in the constructor; start reads from in and splitInstance writes every
	 * line to out.
	 */
	private BufferedReader in;
	private PrintStream out;
	
	private IOBSentenceSplit(String inputFile, String outputFile) throws FileNotFoundException, URISyntaxException{
		
		// Only identical path strings are caught, so two different spellings of the same file pass
		// this check.
		if(inputFile!=null && inputFile.equals(outputFile)){
			System.err.println("Input and output file specified to be the same. Do not do that!");
			System.exit(1);
		}
		
		if(inputFile==null){
			in = new BufferedReader(new InputStreamReader(System.in));
			System.err.println("Reading from Standard in (stdin)...");
		}else{
			in = new BufferedReader(new FileReader(inputFile));
			System.err.println("Reading from file "+new File(inputFile).getAbsolutePath());
		}
		
		// An empty output name is treated like a missing one and selects standard output.
		out = (outputFile==null || outputFile.isEmpty()) ? System.out : new PrintStream(outputFile);
		
		System.err.println("Writing output to "+(out==System.out ? "Standard out (stdout)" : "file "+outputFile)+"...");
		
	}
	
	public static void main(String[] args) {
		CmdLineParser parser = new CmdLineParser();
		CmdLineParser.Option inputOption = parser.addStringOption('i', "input");
		CmdLineParser.Option outputOption = parser.addStringOption('o', "output");
		
		CmdLineParser.Option helpOption = parser.addBooleanOption('h',"help");
		
		
		try {
			parser.parse(args);
		}
		catch ( CmdLineParser.OptionException e ) {
			System.err.println(e.getMessage());
			printUsage();
			System.exit(2);
		}
		
		String inputFile = (String) parser.getOptionValue(inputOption);
		String outputFile = (String) parser.getOptionValue(outputOption);
		boolean help = parser.getOptionValue(helpOption)!=null;

		
		// Help exits with status 1 and an option parse error with status 2.
		if(help){
			printUsage();
			System.exit(1);
		}
		

		
        IOBSentenceSplit sentenceSplit = null;
        
        try {
			// A failing constructor leaves sentenceSplit null, which is reported below instead of
			// calling start.
			sentenceSplit = new IOBSentenceSplit(inputFile, outputFile);
		} catch (FileNotFoundException e) {
			System.err.println("Error reading or writing files.");
			e.printStackTrace();
		} catch (URISyntaxException e) {
			System.err.println("Error while reading the model from jar file.");
			e.printStackTrace();
		}
        
        if(sentenceSplit!=null){
			try {
				sentenceSplit.start();
			} catch (IOException e) {
				System.err.println("An error occurred while reading the input or writing the output!");
				e.printStackTrace();
			}
		}else System.err.println("Initialization failed!");
        
        
	}
	
	/**
	 * Blank lines end a block and lines starting with "###" are collected as its header. The end
	 * of the input ends the last block as a blank line does.
	 */
	private void start() throws IOException {
		
		String s = "";
		Vector<String> instance = new Vector<String>();
		Vector<String> header = new Vector<String>();
		
		// Unlike the IOB2PRT reader, only a truly empty line ends a block; a line of spaces or
		// tabs is kept as a token line.
		while((s=in.readLine())!=null || !instance.isEmpty()){
			// A blank line with no pending token lines still calls splitInstance, printing any
			// pending headers and one empty line. Headers left pending when the input ends are
			// dropped, because the loop stops once s is null and the instance is empty.
			if(s==null || s.matches("^$")){
				splitInstance(instance, header);
				instance = new Vector<String>();
				header = new Vector<String>();
				continue;
			}
			// Header lines are gathered wherever they appear in the block and are all printed
			// ahead of its token lines.
			if(s.startsWith("###")){
				header.add(s);
				continue;
			}
			instance.add(s);
		}
	}
	
	/**
	 * Prints one block: headers first, then each token line, testing for a sentence break between
	 * each line and the next. Every block ends with one empty line.
	 */
	private void splitInstance(Vector<String> instance, Vector<String> header){
		
		for(String s: header)
			out.println(s);
		
		for(int i=0;i<instance.size();i++){
			out.println(instance.get(i));
			
			String[] here = instance.get(i).split("\t");
			// The last line has no next, so no split is tested after the final token; the empty
			// line printed after the loop ends the block instead.
			String [] next = instance.size()>(i+1) ? instance.get(i+1).split("\t") : null;
			
			//sentence end: punctuation token followed by a gap before the next token
			if(next!=null &&
					here[0].matches("[\\.\\?\\!]") && Integer.parseInt(here[2])<Integer.parseInt(next[1])){
				// A "." line whose third column is 41, followed by a line whose second column is
				// 42, splits here; if the next line's second column is 41, no split happens. The
				// token must be exactly one of the three characters, since matches tests the whole
				// string.
				out.println();
				// Repeating the headers gives every resulting sentence block the same header
				// lines.
				for(String s: header)
					out.println(s);
			}
			
		}
		
		out.println();
		
	}

	
	private static void printUsage(){
		System.err.println("To get some help:\n" +
				           "       Linda -h, --help\n" +
						   "---------------------------------------------------------------------------------------------\n" +
				           "Usage for Named Entity Recognition:\n" +
				           "---------------------------------------------------------------------------------------------\n" +
				           "       Linda [ -i, --input filename ]             (file with input in the format ID\\tText)\n" +
						   "             [ -o, --output filename ]\n" +
						   "             [ -n, --normalization filename ]     (.bin-file with hold entity information,\n" +
						   "                                                  if it does not exist, it will be created\n" +
						   "                                                  name it \"null\" or \"/dev/null\" to not store it)\n" +
						   "             [ -s, --synmapprefix filename ]        (extended by .map and .syn to be stored)\n" +
				           "    Giving no input or output file means reading from standard in\n" +
				           "    respectively writing to standard out\n" +
				           "---------------------------------------------------------------------------------------------\n" +
						   "Usage for extra normalization:\n" +
						   "---------------------------------------------------------------------------------------------\n" +
						   "       Linda [ -i, --input filename ]                (file with input in CSV format)\n" +
						   "               -c, --csv                            \n" +
						   "             [ -o, --output filename ]\n" +
						   "               -n, --normalization filename          (.bin-file with hold entity information,\n" +
						   "                                                     if it does not exist, it will be created\n" +
						   "                                                     name it \"null\" or \"/dev/null\" to not store it)\n" +
                           "             [ -s, --synmapprefix filename ]         (extended by .map and .syn to be stored)\n" +
					       "    Giving no output file means writing to standard out\n" +
					       "---------------------------------------------------------------------------------------------\n" +
 				           "Usage to build mapping and synonym list from .bin-file:\n" +
 				           "---------------------------------------------------------------------------------------------\n" +
					       "       Linda      --convert\n" +
 				           "              -n, --normalization filename          (.bin-file with hold entity information)\n" +
 				           "              -s, --synmapprefix filename           (extended by .map and .syn to be stored)\n" +
 				           "---------------------------------------------------------------------------------------------\n");
	}
}
