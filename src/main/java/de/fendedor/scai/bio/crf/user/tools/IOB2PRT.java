/*
 * Converts token-per-line IOB input into one tab-separated line per entity. main reads a file or
 * standard input and gathers lines into articles separated by blank lines. It hands each article
 * to forOneArticle, which parses token, start offset, end offset and label for every line.
 * forOneArticle then joins each entity's tokens, starting at a B- label and running through the
 * following labels until the next B- or O label. Output goes to standard output or to a file whose
 * name ends in .prt.
 */
package de.fendedor.scai.bio.crf.user.tools;

import jargs.gnu.CmdLineParser;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.Reader;
import java.util.HashMap;
import java.util.Vector;

public class IOB2PRT {

	final static HashMap<String,Integer> tablenumbers = new HashMap<String,Integer>();
	
	private static void printUsage(){
		System.err.println("Usage: Text2Tokenize    -i, --iob filename\n" +
				           "                        -o, --out filenameprefix                \n");
	} 

	public static void main(String[] args) {
		
		CmdLineParser parser = new CmdLineParser();
		CmdLineParser.Option iobOption = parser.addStringOption('i', "iob");
		CmdLineParser.Option outOption = parser.addStringOption('o', "out");
		CmdLineParser.Option helpOption = parser.addBooleanOption('h',"help");
		
		
		try {
			parser.parse(args);
		}
		catch ( CmdLineParser.OptionException e ) {
			System.err.println(e.getMessage());
			printUsage();
			System.exit(2);
		}
		
		String iobfile = (String) parser.getOptionValue(iobOption);
		String outPrefix = (String) parser.getOptionValue(outOption);
		boolean help = parser.getOptionValue(helpOption)!=null;
		
		
		// Help exits with status 1 and an option error with status 2, both before any input is
		// opened.
		if(help){
			printUsage();
			System.exit(1);
			
		}

		Reader iobfilereader = null;
		
		if(iobfile==null){
			iobfilereader = new BufferedReader(new InputStreamReader(System.in));
		}else{
			try {
				iobfilereader = new BufferedReader(new FileReader(iobfile));
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				System.exit(1);
			}
		}
		
		PrintStream out = null;
		if(outPrefix==null){
			out=System.out;
		}else{
			try {
				// The suffix is added only when missing, so "out" and "out.prt" both write to
				// out.prt.
				out = new PrintStream(outPrefix.endsWith(".prt") ? outPrefix : outPrefix+".prt");
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				System.exit(1);
			}
		}
		

		IOB2PRT iob2prt = new IOB2PRT();
		
		
		Vector<String> articleLines = new Vector<String>();
		// Any exception thrown while reading or converting, such as a non-numeric offset, is
		// printed by the catch below and ends the run without the remaining articles.
		try {
			BufferedReader stream = new BufferedReader(iobfilereader);
			String s;
			// The loop runs once more after the input ends while lines are pending: s becomes
			// empty and flushes the last article, then the next readLine returns null with an
			// empty vector, ending the loop.
			while ((s = stream.readLine()) != null || !articleLines.isEmpty()){//for each line
				if (s == null) s = ""; //the end of the input ends the last article
				if (!s.matches("[\t\n\r ^$]*")){//if not empty
					articleLines.add(s); //Vector containing the groups separated by 0-n empty lines
				}
				
				// A blank or whitespace-only line ends an article.
				if ( s.matches("^[ \t]*$") ) {
					iob2prt.forOneArticle(articleLines,out);
					articleLines = new Vector<String>();
				}
			}
			
			stream.close();
			iobfilereader.close();
			

		} catch(Exception e){ e.printStackTrace(); }	
		

	}

	private void forOneArticle(Vector<String> articleLines, PrintStream out) {
		
		Vector<Integer> left = new Vector<Integer>();
		Vector<Integer> right = new Vector<Integer>();
		Vector<String> tokens = new Vector<String>();
		Vector<String> classes = new Vector<String>();
		
		StringBuffer id = new StringBuffer();
		
		for(String line: articleLines){
			// Only the first "### " line sets the id and later ones are ignored; without any, the
			// id column of every output line is empty.
			if(line.startsWith("### ")){
				if(id.length()==0)
					id.append(line.substring(4)+"\n");
			}else{
				// Each token line needs at least four tab-separated columns: token, start offset,
				// end offset and label.
				String[] elements = line.split("[\t]");
				tokens.add(elements[0]);
				left.add(Integer.parseInt(elements[1]));
				right.add(Integer.parseInt(elements[2]));
				classes.add(elements[3].substring(1)); //first character of the label column is dropped
			}
		}

		String currentLabel = null;
		
		for(int i=0;i<classes.size();i++){
			if(classes.get(i).startsWith("B-")){
				
				StringBuffer entityTokens = new StringBuffer();
				StringBuffer untokenizedTokens = new StringBuffer();
				
				entityTokens.append(tokens.get(i)+" ");
				untokenizedTokens.append(tokens.get(i));
			
				// The label keeps its B- prefix in the output; leftBound is the first token's
				// start and rightBound becomes the last collected token's end.
				currentLabel = classes.get(i);
				int leftBound = left.get(i);
				int rightBound = right.get(i);
				
				for(int j=i+1;j<classes.size();j++){ //collect tokens until next begin or outside is found
					if(classes.get(j).startsWith("B-") || classes.get(j).startsWith("O")){ 
						// Setting i to j - 1 lets the outer i++ resume at the stopping label, so a
						// B- there starts the next entity. If the article ends inside an entity, i
						// stays put and the outer loop passes over the continuation tokens, since
						// they do not start with B-.
						i = j - 1;
						break;
					}else{
						entityTokens.append(tokens.get(j)+" ");
						//restore the gap between the previous and the current token
						for(int k=0;k<-1*(right.get(j-1)-left.get(j));k++){
							untokenizedTokens.append(" ");
						}
						untokenizedTokens.append(tokens.get(j));
						rightBound=right.get(j);
					}
				}
				//after inner for end, borders are found
				
				//we have found an entity together with the original string, create output
				out.println(id.toString().trim()+"\t"+currentLabel+"\t"+leftBound+"\t"+rightBound+"\t"+entityTokens+"\t"+untokenizedTokens);
				
				entityTokens = new StringBuffer();
			}		
		}

	}

}
