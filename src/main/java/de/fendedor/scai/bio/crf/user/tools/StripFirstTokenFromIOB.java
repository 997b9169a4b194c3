package de.fendedor.scai.bio.crf.user.tools;

import jargs.gnu.CmdLineParser;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

/** 
 * Transforms IOB style 'gold standard' files in *.files_info style to IOB style
 * 
 *
 */
public class StripFirstTokenFromIOB {

	private static void printUsage() {
		System.err.println("Usage: StripFirstTokenFromIOB    -t, --text filename\n"
						+ "                \n");
	}

	public static void main(String[] args) {
		//parsing commandline options
		CmdLineParser parser = new CmdLineParser();
		CmdLineParser.Option textInOption = parser.addStringOption('t',"text");
		//Execution
		try {
			parser.parse(args);
		} catch (CmdLineParser.OptionException e) {
			System.err.println(e.getMessage());
			printUsage();
			System.exit(2);
		}
		//handling of parsed options
		String textfile = (String) parser.getOptionValue(textInOption);
		if(textfile == null) {
			printUsage();
			System.exit(1);
		}
		new StripFirstTokenFromIOB().strip(new File(textfile));
	}

	private void strip(File textfile) {
			try {
				FileReader fr;
				BufferedReader stream = new BufferedReader(fr=new FileReader(textfile));
				String s;
				
				boolean lastStartsWith = false;
				while((s=stream.readLine()) != null) {
					// drop the line directly following a "### " header unless it is a header itself
					if(!lastStartsWith || s.startsWith("### ")) {
						System.out.println(s);
					}
					lastStartsWith = s.startsWith("### ");
				}
				fr.close();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
	}
}
