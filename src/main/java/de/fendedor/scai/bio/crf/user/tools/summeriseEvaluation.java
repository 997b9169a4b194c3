/*
 * Collects precision, recall and F1 values from every evaluation file in a directory whose name
 * matches a regex. It prints their mean and sample standard deviation for five categories. A line
 * that names a category marks a block: the line after it is skipped, and the next one holds the
 * three values, which are appended to that category's list. mean and sd then reduce each list
 * column by column, and print formats the result.
 */
package de.fendedor.scai.bio.crf.user.tools;

import jargs.gnu.CmdLineParser;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.text.DecimalFormat;
import java.util.Vector;

/**
 * summarises several evaluation results of crf-test
 * 	|      	  		|precision		  	|recall			    |f1
 * location ...
 * type	  ...
 * state ...
 *
 */
public class summeriseEvaluation {


	/**
	 * This is static so the anonymous FilenameFilter can read it. main sets it before calling
	 * listFiles.
	 */
	static String filter;
	private static void printUsage() {
		System.err.println("Usage: summeriseEvaluation -d, --dir directoryWithEvaluationFiles\n"
						+ "                           -f, --filter evaluationFilePrefix\n");
	}

	public static void main(String[] args) {

		CmdLineParser parser = new CmdLineParser();
		CmdLineParser.Option inputOption = parser.addStringOption('d',"dir");
		CmdLineParser.Option prefixOption = parser.addStringOption('f',"filter");

		//Execution
		try {
			parser.parse(args);
		} catch (CmdLineParser.OptionException e) {
			System.err.println(e.getMessage());
			printUsage();
			System.exit(2);
		}

		String dataIn = (String) parser.getOptionValue(inputOption);
		filter = (String) parser.getOptionValue(prefixOption);

		if(dataIn == null || filter==null) {
			printUsage();
			System.exit(1);
		}


		Vector<Double[]> location 		= new Vector<Double[]>(); 
		Vector<Double[]> type 			= new Vector<Double[]>(); 
		Vector<Double[]> statealtered 	= new Vector<Double[]>(); 
		Vector<Double[]> stategeneric 	= new Vector<Double[]>(); 
		Vector<Double[]> stateoriginal 	= new Vector<Double[]>(); 

		try {
			for(File file : new File(dataIn).listFiles(new FilenameFilter() {
				@Override
				public boolean accept(File dir, String name) {
					// String.matches needs the whole file name to fit the regex, so a plain prefix
					// needs a trailing ".*".
					return name.matches(filter);
				}
				
			})) {
				FileReader fr = new FileReader(file);
				BufferedReader br = new BufferedReader(fr);
				String s;
				while((s = br.readLine()) !=null) {
					Vector<Double[]> current = null;
					boolean found = false;
					// Only the first keyword found in a line counts, so a line containing both
					// "location" and "type" is filed under location.
					if(s.contains("location")) {
						current = location;
						found = true;
					}else if(s.contains("type")) {
						current = type;
						found = true;
					}else if(s.contains("state-altered")) {
						current = statealtered;
						found = true;
					}else if(s.contains("state-generic")) {
						current = stategeneric;
						found = true;
					}else if(s.contains("state-original")) {
						current = stateoriginal;
						found = true;
					}
					if(found) {
						br.readLine();
						// The values line is expected to look like " precision=0.81 recall=0.75
						// f1=0.78", which becomes "0.81 0.75 0.78" after the replacements. Any
						// line that does not parse ends the program with code 1 through the catch.
						s = br.readLine();
						s = s.replace(" precision=", "");
						s = s.replace("recall=", "");
						s = s.replace("f1=", "");
						String[] d = s.split(" ");
						current.add(new Double[] {Double.parseDouble(d[0]), Double.parseDouble(d[1]), Double.parseDouble(d[2])});
					}
				}
				br.close();
			}
		}catch(Exception e) {
			e.printStackTrace();
			System.exit(1);
		}

		double[] d = mean(location);
		double[] sd = sd(location, d);
		System.out.println("Location       "+print(d, sd));
		d = mean(type);
		sd = sd(type, d);
		System.out.println("Type           "+print(d, sd));
		d = mean(statealtered);
		sd = sd(statealtered, d);
		System.out.println("State-altered  "+print(d, sd));
		d = mean(stategeneric);
		sd = sd(stategeneric, d);
		System.out.println("State-Generic  "+print(d, sd));
		d = mean(stateoriginal);
		sd = sd(stateoriginal, d);
		System.out.println("State-Original "+print(d, sd));
	}


	/**
	 * Returns the column-wise averages of precision, recall and F1 over all rows of one category.
	 */
	private static double[] mean(Vector<Double[]> d) {
		double[] val = new double[3];
		for(Double[] doubles : d) {
			val[0] += doubles[0];
			val[1] += doubles[1];
			val[2] += doubles[2];
		}
		val[0] /= d.size();
		val[1] /= d.size();
		val[2] /= d.size();
		return val;
	}

	/**
	 * Computes the sample standard deviation by dividing by n-1. For values 0.8 and 0.6 the mean
	 * is 0.7, the squared deviations sum to 0.02, and sqrt(0.02/1) gives 0.1414.
	 */
	private static double[] sd(Vector<Double[]> d, double[] means) {
		double[] sds = new double[3];
		for(Double[] doubles : d) {
			sds[0] += (doubles[0]-means[0]) * (doubles[0]-means[0]);
			sds[1] += (doubles[1]-means[1]) * (doubles[1]-means[1]);
			sds[2] += (doubles[2]-means[2]) * (doubles[2]-means[2]);
		}
		sds[0] /= d.size()-1;
		sds[1] /= d.size()-1;
		sds[2] /= d.size()-1;
		sds[0] = Math.sqrt(sds[0]);
		sds[1] = Math.sqrt(sds[1]);
		sds[2] = Math.sqrt(sds[2]);
		return sds;
	}



	/**
	 * Prints each mean with its standard deviation in parentheses after it, tab-separated and to
	 * four decimals, for example "0.7000\t(0.1414)".
	 */
	private static String print(double[] d, double[] sd) {

		DecimalFormat format = new DecimalFormat("0.0000");  


		return format.format(d[0])+"\t("+format.format(sd[0])+")\t"+format.format(d[1])+"\t("+format.format(sd[1])+")\t"+format.format(d[2])+"\t("+format.format(sd[2])+")";

	}




}
