/*
 * Command-line converter from raw or XML text to a token-per-line file: each token is printed with
 * its start and end character offset and the label "|O", and each record ends with a blank line.
 * main reads the options, builds a Text2IOB and calls tokenizeToIob, which cuts the input into
 * records, either one per tab-separated line or blocks ended by "<!-- [EOR] -->".
 * tokenizeTextPartToIob then picks each record's text, whole or selected by XPath, blanks XML
 * markup at unchanged length, prints a "### " header and writes the token lines.
 */
package de.fendedor.scai.bio.crf.preprocess;

import org.w3c.dom.NodeList;

import de.fendedor.scai.bio.crf.util.tokenizer.Tokenizers;

import jargs.gnu.CmdLineParser;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.StringReader;
import java.nio.charset.Charset;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.xml.sax.InputSource;

public class Text2IOB {

	Tokenizers tokenizers;
	private boolean ignoreXMLTags;
	private Vector<String> ignorePatterns;
	private Pattern[] patterns;
	/**
	 * The matchers are reset on each record's buffer, so one Text2IOB must handle one record at a
	 * time.
	 */
	Matcher[] matcher;
	/**
	 * A null id prints the raw record lines as the header, "#text" prints text literally, and
	 * anything else is an XPath expression.
	 */
	String idtag;
	XPath xpath;
	String xpathExpression;
	Matcher doctypematcher;
	String motherTag;
	/**
	 * Mother expressions choose the text to tokenise, and offsets count from the start of that
	 * chosen text, not the whole record.
	 */
	String[] motherTags;
	boolean onlyTextOutput;
	boolean noheader;
	boolean tabFormat;

	/**
	 * The markup matchers exist only when ignoreXMLTags is set; otherwise matcher stays null and
	 * is never touched.
	 */
	public Text2IOB(int tokenizerstrategy, boolean ignoreXMLTags, String idtag,
			String mothertag, boolean onlyTextOutput, boolean noheader,
			String motherlist, boolean tabFormat) {
		this.onlyTextOutput = onlyTextOutput;
		tokenizers = new Tokenizers(tokenizerstrategy);
		this.ignoreXMLTags = ignoreXMLTags;
		this.tabFormat = tabFormat;
		if (ignoreXMLTags) {
			ignorePatterns = new Vector<>(4);
			// Matched in this order: doctype, comment, any tag whose name does not start with "!",
			// then the CDATA opening and closing markers, whose inner text is kept.
			ignorePatterns.add("<!DOCTYPE.*?>");
			ignorePatterns.add("<!--.*?-->");
			ignorePatterns.add("<[^!>]*?>");
			ignorePatterns.add("<!\\[CDATA\\[");
			ignorePatterns.add("\\]\\]>");
			patterns = new Pattern[ignorePatterns.size()];
			for (int i = 0; i < patterns.length; i++) {
				patterns[i] = Pattern.compile(ignorePatterns.get(i),
						Pattern.MULTILINE);
			}
			matcher = new Matcher[patterns.length];
			for (int i = 0; i < matcher.length; i++) {
				matcher[i] = patterns[i].matcher("");
			}
		}
		this.idtag = idtag;
		// A "#"-prefixed id is printed as written, so only other ids need an XPath evaluator.
		if (idtag != null && !idtag.startsWith("#")) {
			xpath = XPathFactory.newInstance().newXPath();
			xpathExpression = idtag;
		}

		motherTag = mothertag;

		// mother tags are xpath expressions as well
		if (xpath == null && (mothertag != null || motherlist != null)) {
			// One XPath object serves the id expression, the mother tag and the mother list alike.
			xpath = XPathFactory.newInstance().newXPath();
		}

		// The list file holds one XPath expression per line; any read failure aborts construction
		// with a RuntimeException, and a list takes precedence over a single mother tag.
		if (motherlist != null) {
			
			try {
				FileReader fr = new FileReader(motherlist);
				BufferedReader br = new BufferedReader(fr);
				Vector<String> tagsTmp = new Vector<>();
				String s;
				while (( s = br.readLine()) != null) {
					tagsTmp.add(s);
				}
				motherTags = tagsTmp.toArray(new String[0]);

			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
		this.noheader = noheader;
	}

	private static void printUsage() {
		System.err
				.println("Usage: Text2Tokenize    -i, --text filename\n"
						+ "                        -o, --output filename\n"
						+ "                        -x, --xml (ignore XML tags )\n"
						+ "                        -d, --id xmltag (otherwise print full text above tokenlist, use xpath, example: \"/ep-patent-document/@id\"), start with # to use exact string\n"
						+ "                        -m, --mother xmltag (from where should the offset be counted, which content of tags should be used)\n"
						+ "                        -l, --list xmltags (file with several mother tags, cannot be used together with -m, --mother)\n"
						+ "                        -n, --noheader print no header (also means just to output lines starting with ### without tokenization)\n"
						+ "                        -w, --w only print text, no IOB, makes sense together with -x\n"
						+ "                        -k, --tokenizer int (\tBC = 1 ; HIVENSTOGETHER = 2 ; ALLTOGETHER = 3 ; WORDFREAK = 4 ; IUPAC = 5 ;)\n"
						+ "                        -a, --tab (use tab format, first column is an ID, the rest are to tokenize)                \n");

	}

	/**
	 * Exit code 2 means the command line could not be parsed; 1 means -h, a missing -k, or a
	 * failure during conversion.
	 */
	public static void main(String[] args) {
		CmdLineParser parser = new CmdLineParser();
		CmdLineParser.Option textInOption = parser.addStringOption('t', "text");
		CmdLineParser.Option inputOption = parser.addStringOption('i', "input");
		CmdLineParser.Option tokenizerOption = parser.addIntegerOption('k', "tokenizer");
		CmdLineParser.Option outputOption = parser.addStringOption('o', "output");
		CmdLineParser.Option xmlOption = parser.addBooleanOption('x', "xml");
		CmdLineParser.Option onlyTextOption = parser.addBooleanOption('w', "w");
		CmdLineParser.Option idOption = parser.addStringOption('d', "id");
		CmdLineParser.Option motherOption = parser.addStringOption('m', "mother");
		CmdLineParser.Option motherListOption = parser.addStringOption('l', "list");
		CmdLineParser.Option helpOption = parser.addBooleanOption('h', "help");
		CmdLineParser.Option tabOption = parser.addBooleanOption('a', "tab");
		CmdLineParser.Option noheaderOption = parser.addBooleanOption('n', "noheader");

		try {
			parser.parse(args);
		}

		catch (CmdLineParser.OptionException e) {
			System.err.println(e.getMessage());
			printUsage();
			System.exit(2);
		}

		// -t and -i both name the input file, and -t wins when both are given.
		String textfile = (String) parser.getOptionValue(textInOption);
		if (textfile == null)
			textfile = (String) parser.getOptionValue(inputOption);
		String motherTag = (String) parser.getOptionValue(motherOption);
		String motherList = (String) parser.getOptionValue(motherListOption);
		String outfile = (String) parser.getOptionValue(outputOption);

		String idTag = (String) parser.getOptionValue(idOption);
		boolean ignoreXmlTags = parser.getOptionValue(xmlOption) != null;
		boolean onlyTextOutput = parser.getOptionValue(onlyTextOption) != null;
		boolean help = parser.getOptionValue(helpOption) != null;
		boolean noheader = parser.getOptionValue(noheaderOption) != null;
		boolean tabFormat = parser.getOptionValue(tabOption) != null;
		int tokenizer = -1;

		Object tokenizerObj = parser.getOptionValue(tokenizerOption);
		if (tokenizerObj != null) {
			tokenizer = ((Integer) tokenizerObj);
		}

		// The tokenizer number is required; without it only the usage text is printed.
		if (help || tokenizerObj == null) {
			printUsage();
			System.exit(1);
		}

		InputStream in = null;
		// Without an input file the text comes from standard input, and without -o the output goes
		// to standard output.
		if (textfile == null) {
			in = System.in;
		} else {
			try {
				in = new BufferedInputStream(new FileInputStream(textfile));
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}

		Text2IOB text2IOB = new Text2IOB(tokenizer, ignoreXmlTags, idTag,
				motherTag, onlyTextOutput, noheader, motherList, tabFormat);

		PrintStream out = null;
		try {
			out = outfile == null ? System.out : new PrintStream(outfile);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

		try {
			text2IOB.tokenizeToIob(in, out);
		} catch (Exception e) {
			e.printStackTrace();
			System.err.println("THERE WAS A PROBLEM!");
			System.exit(1);
		}

		// Closing here also closes System.out when no output file was given.
		if (out != null)
			out.close();

	}

	private void tokenizeToIob(InputStream in, PrintStream out) throws IOException {

		Vector<String> fulltextlines = new Vector<String>();
		StringBuffer fulltext = new StringBuffer();
		// Input is always decoded as UTF-8, whatever the platform default.
		Charset cs = Charset.forName("UTF-8");
		InputStreamReader fr;
		
		BufferedReader stream = new BufferedReader(fr = new InputStreamReader(in,cs));
		String s;
		
		
		try {
			// In tab format the text before the first tab is the record id, printed as a header;
			// the rest is tokenised with null lines, so no further header follows.
			if (tabFormat) {
				while ((s = stream.readLine()) != null) {
					if (s.indexOf('\t') < 0) {
						System.err.println("Line without tab skipped: " + s);
						continue;
					}
					String pmid = s.substring(0,s.indexOf('\t'));
					String text = s.substring(s.indexOf('\t')+1);	
					out.println("### "+pmid);
					tokenizeTextPartToIob(null, text, out);
					
				}
				
			}
			
			else {
				while ((s = stream.readLine()) != null) {
					// With noheader, existing "### " lines pass straight to the output and never
					// join a record.
					if (noheader && s.startsWith("### ")) {
						out.println(s);
						continue;
					}
					else if (s.equals("<!-- [EOR] -->")) {

						// The marker line closes the current record without being part of it.
						tokenizeTextPartToIob(fulltextlines, fulltext.toString().trim(), out);
						fulltext = new StringBuffer();
						fulltextlines = new Vector<String>();
						continue;
					}
					fulltext.append(s+"\n");
					fulltextlines.add(s);
		
				}
				// Text after the last marker forms a final record unless it is only whitespace, so
				// input with no marker at all is one record.
				if (!fulltext.toString().matches("[ \t^$\n\r]*")) {
					tokenizeTextPartToIob(fulltextlines, fulltext.toString().trim(), out);
					fulltext = new StringBuffer();			
				}
				// Only the block format closes the reader here.
				fr.close();

			}

		} catch (Exception e1) {
			throw e1;
		}

	}

	/**
	 * Writes one record: an optional header, then one line per token, then a blank line; nothing
	 * at all is written when no text is found.
	 */
	private void tokenizeTextPartToIob(Vector<String> fullTextLines,
			String fulltext, PrintStream out) {

		// Without mother tags each newline becomes one space, so offsets still match the trimmed
		// record character for character.
		String textToWorkWith = null;
		// Each list expression adds the text of its first match followed by two tabs, and
		// expressions with no match add nothing; "Title" and "Abstract" give
		// "Title\t\tAbstract\t\t".
		if (motherTags != null) {
			StringBuffer text = new StringBuffer();
			try {
				for (String tagToUse : motherTags) {
					InputSource inputSource = new InputSource(new StringReader(
							fulltext));
					NodeList nodes = (NodeList) xpath.evaluate(tagToUse,
							inputSource, XPathConstants.NODESET);
					if (nodes.getLength() > 0)
						text.append(nodes.item(0).getTextContent() + "\t\t");

				}
				textToWorkWith = text.toString();

			} catch (Exception e) {

				throw new RuntimeException(e);
			}
		} else if (motherTag != null) {
			// only use content from tag matching motherTag, must be
			// xpath!
			InputSource inputSource = new InputSource(new StringReader(fulltext));
			try {
				NodeList nodes = (NodeList) xpath.evaluate(motherTag,
						inputSource, XPathConstants.NODESET);
				// No match leaves empty text, which the whitespace check below turns into no
				// output for this record.
				if (nodes.getLength() > 0)
					textToWorkWith = nodes.item(0).getTextContent();
				else
					textToWorkWith = "";

			} catch (Exception e) {
				throw new RuntimeException(e);
			}

		} else
			textToWorkWith = fulltext.replaceAll("\n", " ");

		if (textToWorkWith.matches("[ \t\n\r]*"))
			return; // somehow no text was found, or the text was all white
					// space

		StringBuffer fulltextBuffer = new StringBuffer(textToWorkWith);
		int i;
		if (ignoreXMLTags) { // ignore everything that might look like XML

			for (i = 0; i < matcher.length; i++) {
				matcher[i].reset(fulltextBuffer);
			}

			// blank out all matches, keeping the offsets intact
			for (i = 0; i < matcher.length; i++)
			{
				// Each match is overwritten by as many spaces as it has characters, so the buffer
				// length never changes, token offsets still point into the unblanked text, and the
				// matcher can keep searching the same buffer.
				while (matcher[i].find()) {
					int j;
					StringBuffer replacement = new StringBuffer(
							matcher[i].end() - matcher[i].start());
					for (j = matcher[i].start(); j < matcher[i].end(); j++)
						replacement.append(" ");
					fulltextBuffer.replace(matcher[i].start(),
							matcher[i].end(), replacement.toString());
				}
			}
		}
		// Text-only mode collapses space runs, so blanked tags vanish, and prints the text as one
		// line with no header and no tokens.
		if (onlyTextOutput) {
			String toprint = fulltextBuffer.toString();
			toprint = toprint.replaceAll(" +", " ");
			out.println(toprint);
			return;
		}

		// Tab-format records pass null lines, so they never get this header.
		if (!noheader && fullTextLines != null) {
			if (idtag == null) {
				// print all lines with xml stuff
				for (String s : fullTextLines) {
					out.println("### " + s);
				}
			// print extra tag, e.g. patent id, also xpath!
			} else if (idtag.startsWith("#")) {
				out.println("### " + idtag.substring(1));
			} else {

				InputSource inputSource = new InputSource(new StringReader(
						fulltext));
				try {
					NodeList nodes = (NodeList) xpath.evaluate(
							xpathExpression, inputSource,
							XPathConstants.NODESET);
					// The header is the text of the first node the id expression selects, or empty
					// when nothing matches.
					out.println("### " + (nodes.getLength() > 0 ? nodes.item(0).getTextContent() : ""));
				} catch (XPathExpressionException e) {

					// A broken id expression prints the offending record and ends the whole
					// program.
					e.printStackTrace();
					System.err.println("The error is somewhere in:");
					System.err
							.println("-----------------------------------");
					System.err.println(fulltext);
					System.err
							.println("-----------------------------------");
					System.exit(1);
				}
			}
		}

		// The tokenizer output is split on single spaces, and each piece is looked up in the
		// blanked text to recover its offsets.
		String[] tokens = tokenizers.tokenize(fulltextBuffer.toString()).split(
				" ");
		int currentPos = 0;
		for (i = 0; i < tokens.length; i++) {
			// The search for token i starts at the end of token i-1, so a repeated word maps to
			// its next occurrence; for "ab cd", ab is found at 0 (0 2), and cd is searched from 2
			// and found at 3 (3 5).
			currentPos += (i > 0 ? tokens[i - 1].length() : 0);
			out.print(tokens[i]);
			currentPos = fulltextBuffer.indexOf(tokens[i], currentPos);
			out.print("\t");
			out.print(currentPos);
			out.print("\t");
			// The end offset is exclusive: start plus the token length.
			out.print(currentPos + tokens[i].length());
			out.print("\t");
			out.print("|O");
			out.print("\n");
		}
		out.println();
	}
}
