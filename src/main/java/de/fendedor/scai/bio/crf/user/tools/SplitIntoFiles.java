package de.fendedor.scai.bio.crf.user.tools;

import jargs.gnu.CmdLineParser;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.PrintStream;

/** 
 * splits IOB-formated files into files that contain each a single document
 *
 */
public class SplitIntoFiles {

	static PrintStream ps;
	File data;
	String outprefix;
	String splitregex;

	public SplitIntoFiles(File data, String outprefix, String splitregex) {
		this.data = data;
		this.outprefix = outprefix;
		ps = System.out;
		this.splitregex = splitregex;
		// By default a line that is empty or holds only spaces and tabs closes a document.
		if(splitregex==null) this.splitregex = "^[ \t]*$";
	}

	private static void printUsage() {
		System.err.println("Usage: SplitIntoFiles  -d, --data filename\n"
				+ "                       -o, --output filenameprefix (use a special folder!)"
				+ "                       -s, --split splitregex (e.g. '\t')"
				+ "                "
				+ "\n");
	}

	public static void main(String[] args) {
		//parsing commandline options
		CmdLineParser parser = new CmdLineParser();
		CmdLineParser.Option dataOption = parser.addStringOption('d',"data");
		CmdLineParser.Option outputOption = parser.addStringOption('o',"output");
		CmdLineParser.Option splitOption = parser.addStringOption('s',"split");
		//Execution
		try {
			parser.parse(args);
		} catch (CmdLineParser.OptionException e) {
			System.err.println(e.getMessage());
			printUsage();
			System.exit(2);
		}
		//handling of parsed options
		String datafile = (String) parser.getOptionValue(dataOption);
		String outfile = (String) parser.getOptionValue(outputOption);
		String splitregex = (String) parser.getOptionValue(splitOption);

		if(datafile==null || outfile == null) {
			printUsage();
		}else {
			new SplitIntoFiles(new File(datafile), outfile, splitregex).start();
		}
	}

	private void start() {
		int filenameiterator = 0;
		StringBuffer fulltext = new StringBuffer();
		try {
			FileReader fr;
			BufferedReader stream = new BufferedReader(fr=new FileReader(data));
			String s;
			while((s=stream.readLine()) != null || fulltext.length() > 0) {
				// The regex has to match the whole line, since String.matches anchors it at both
				// ends. The end of the input closes the last document as a separator line does.
				if(s == null || s.matches(splitregex)) {
					// Output files are named prefix0, prefix1 and so on and overwrite files of the
					// same name; separators next to each other produce empty files.
					PrintStream outfile = new PrintStream(new File(outprefix+(filenameiterator++)));
					outfile.println(fulltext);
					outfile.close();
					fulltext = new StringBuffer();
				}else {
					fulltext.append(s+"\n");
				}
			}
			fr.close();
		} catch (Exception e1) {
			e1.printStackTrace();
			System.exit(1);
		}
	}

}
