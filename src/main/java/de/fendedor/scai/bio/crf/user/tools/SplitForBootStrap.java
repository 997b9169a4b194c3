package de.fendedor.scai.bio.crf.user.tools;

import jargs.gnu.CmdLineParser;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.util.Collections;
import java.util.Vector;

/**
 * Splits a data file of blank-line separated examples into a training subset
 * and a validation subset. The indices of the training examples are read as a
 * space separated list from the given row of a matrix file.
 *
 */
public class SplitForBootStrap {
	private static void printUsage() {
		System.err.println("Usage: SplitData -d, --data infile\n"
						+ "                 -t, --train outfile\n"
						+ "                 -v, --val outfile\n"
						+ "                 -m, --matrix filename\n"
						+ "                 -r, --row integer\n"

						+ "                 \n");
	}

	@SuppressWarnings("unused")
	public static void main(String[] args) {
		//parsing commandline options
		CmdLineParser parser = new CmdLineParser();
		CmdLineParser.Option dataOption = parser.addStringOption('d',"data");
		CmdLineParser.Option matrixOption = parser.addStringOption('m',"matrix");
		CmdLineParser.Option rowOption = parser.addStringOption('r',"row");
		CmdLineParser.Option trainSubsetOption = parser.addStringOption('t',"train");
		CmdLineParser.Option valSubsetOption = parser.addStringOption('v',"val");


		//Execution
		try {
			parser.parse(args);
		} catch (CmdLineParser.OptionException e) {
			System.err.println(e.getMessage());
			printUsage();
			System.exit(2);
		}
		//handling of parsed options
		String dataIn = (String) parser.getOptionValue(dataOption);
		String matrix = (String) parser.getOptionValue(matrixOption);
		String rowStr = (String) parser.getOptionValue(rowOption);
		String trainSubset = (String) parser.getOptionValue(trainSubsetOption);
		String valSubset = (String) parser.getOptionValue(valSubsetOption);

		if(dataIn == null || matrix == null || rowStr == null || trainSubset == null|| valSubset==null) {
			printUsage();
			System.exit(1);
		}

		// If the matrix cannot be read, s stays "-1", which holds no space, so no training indices
		// are parsed and every example goes to validation.
		String s = "-1";
		try {
			FileReader fr = new FileReader(matrix);
			BufferedReader br = new BufferedReader(fr);
			int row =new Integer(rowStr);
			// The row index starts at 0; if the file has fewer rows, s ends as null and the
			// StringBuffer created from it fails.
			for(int c = 0; (s = br.readLine()) != null; c++) {
				if(c==row) break;
			}
			System.out.println();
		}catch (Exception e) {
			System.err.println(e);
			e.printStackTrace();
		}

		Vector<Integer> v = new Vector<Integer>();
		StringBuffer toParse = new StringBuffer(s);
		// Only numbers followed by a space are taken, so the row needs a trailing space or its
		// last index is lost.
		for(int i=0;i<s.length();i++) {
			if(!(toParse.indexOf(" ")!=-1)) {break;}
			String t = toParse.substring(0,toParse.indexOf(" "));
			v.add(Integer.parseInt(t));
			toParse.delete(0,toParse.indexOf(" ")+1);
		}
		Collections.sort(v);

		try  
		{  	System.out.println("Writing subset of training data and validation data from "+dataIn);
			System.out.println("Using row "+rowStr+" of matrix "+matrix);		
			System.out.println("Writing subset of training data to "+trainSubset);		
			System.out.println("Writing subset of validation data to "+valSubset);		

			FileOutputStream trainstream = new FileOutputStream(new File(trainSubset));			
			FileOutputStream valdatastream = new FileOutputStream(new File(valSubset));			
			FileReader datain = new FileReader(new File(dataIn));
			BufferedReader datareader = new BufferedReader(datain);
			int rowno =0;
			int trainno=0;
			int valno=0;
			StringBuffer sb = new StringBuffer();
			String st;
			while((st = datareader.readLine())!=null) {
				// An example is a run of non-blank lines; a last example with no blank line after
				// it is never written.
				if(!st.matches("^$")){
					sb.append(st+"\n");
				}else {
					// Index n refers to the n-th example of the data file, counting from 0.
					if(v.contains(rowno)) {
						trainstream.write(sb.toString().getBytes());
						trainstream.write("\n".getBytes());
					// The cast picks remove(Object) instead of remove(int index). Each removal
					// drops one copy, so an index listed k times puts k matching examples into
					// training.
					v.remove((Integer) rowno);
					trainno++;
					}else {
						valdatastream.write(sb.toString().getBytes());
						valdatastream.write("\n".getBytes());
					valno++;
					}
					rowno++;
					sb = new StringBuffer();
				}
			}
			trainstream.close();
			valdatastream.close();
			datain.close();
			System.out.println("Written "+trainno+" training examples and "+valno+" validation examples.");
		}catch (Exception e) 
		{  System.err.println(e);
		e.printStackTrace();
		}	
	}
}
