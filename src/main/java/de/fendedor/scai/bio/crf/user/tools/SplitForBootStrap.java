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

		// If the matrix or the row number cannot be read, the program ends with the error.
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
			System.exit(1);
		}

		Vector<Integer> v = new Vector<Integer>();
		// Only numbers followed by a space are taken, so the row gets one trailing space.
		StringBuffer toParse = new StringBuffer(s.trim()+" ");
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
			while((st = datareader.readLine())!=null || sb.length()>0) {
				// An example is a run of non-blank lines; the end of the input closes the last one
				// as a blank line does.
				if(st!=null && !st.matches("^$")){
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
		System.exit(1);
		}	
	}
}
