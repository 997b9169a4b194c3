package de.fendedor.scai.bio.crf.util.tokenizer;

import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Splits text into tokens by one of five strategies: BC = 1, HIVENSTOGETHER = 2,
 * ALLTOGETHER = 3, WORDFREAK = 4, IUPAC = 5. Every token is a piece of the text as it
 * stands, so callers can find its offset with indexOf.
 */
public class Tokenizers {

	/** Tokens of BC, HIVENSTOGETHER and ALLTOGETHER, in that order. */
	private static final Pattern[] TOKEN = {
			// runs of letters, runs of digits, any other character alone: "IL-2R," gives "IL - 2 R ,"
			Pattern.compile("\\p{L}+|\\p{Nd}+|\\S"),
			// as above, but letters and digits joined by hyphens stay together: "IL-2R ,"
			Pattern.compile("[\\p{L}\\p{Nd}]+(?:-[\\p{L}\\p{Nd}]+)+|\\p{L}+|\\p{Nd}+|\\S"),
			// runs of letters and digits: "p53-1" gives "p53 - 1"
			Pattern.compile("[\\p{L}\\p{Nd}]+|\\S") };

	/** A white space separated word: leading punctuation, the rest, trailing punctuation. */
	private static final Pattern WORDFREAK = Pattern.compile(
			"([^\\p{L}\\p{Nd}]*)(.*?)([^\\p{L}\\p{Nd}]*)", Pattern.DOTALL);

	private static final String OPENING = "([{";
	private static final String CLOSING = ")]}";

	int strategy;

	public Tokenizers(int strategy) {
		this.strategy = strategy;
	}

	/**
	 * @return the tokens of the text, joined by single spaces
	 */
	public String tokenize(String text) {
		Vector<String> tokens = new Vector<String>();
		if (strategy == 4 || strategy == 5) {
			for (String word : text.trim().split("\\s+")) {
				if (strategy == 4)
					wordfreak(word, tokens);
				else
					iupac(word, tokens);
			}
		} else {
			Matcher m = TOKEN[strategy - 1].matcher(text);
			while (m.find())
				tokens.add(m.group());
		}
		StringBuffer buf = new StringBuffer();
		for (String token : tokens) {
			if (buf.length() > 0)
				buf.append(' ');
			buf.append(token);
		}
		return buf.toString();
	}

	/** Splits punctuation off the start and the end of the word, one character at a time: "(IL-2)," gives "( IL-2 ) ,". */
	private void wordfreak(String word, Vector<String> tokens) {
		Matcher m = WORDFREAK.matcher(word);
		m.matches();
		for (char c : m.group(1).toCharArray())
			tokens.add(String.valueOf(c));
		if (m.group(2).length() > 0)
			tokens.add(m.group(2));
		for (char c : m.group(3).toCharArray())
			tokens.add(String.valueOf(c));
	}

	/**
	 * Keeps a chemical name whole; only a final . , ; : and a leading opening or trailing closing
	 * bracket whose partner is not inside the word are split off: "(1,2-dihydro-2H-pyran)." gives
	 * "( 1,2-dihydro-2H-pyran ) .".
	 */
	private void iupac(String word, Vector<String> tokens) {
		int end = word.length();
		String last = null;
		if (end > 0 && ".,;:".indexOf(word.charAt(end - 1)) >= 0)
			last = word.substring(--end);
		// partner[i] is the index of the bracket that closes or opens the one at i, -1 if none
		int[] partner = new int[end];
		Vector<Integer> open = new Vector<Integer>();
		for (int i = 0; i < end; i++) {
			partner[i] = -1;
			char c = word.charAt(i);
			if (OPENING.indexOf(c) >= 0) {
				open.add(i);
			} else if (CLOSING.indexOf(c) >= 0 && !open.isEmpty()
					&& OPENING.indexOf(word.charAt(open.lastElement())) == CLOSING.indexOf(c)) {
				partner[i] = open.remove(open.size() - 1);
				partner[partner[i]] = i;
			}
		}
		int start = 0;
		if (end > 0 && OPENING.indexOf(word.charAt(0)) >= 0
				&& (partner[0] == -1 || partner[0] == end - 1)) {
			tokens.add(word.substring(0, 1));
			start = 1;
		}
		String closing = null;
		if (end > start && CLOSING.indexOf(word.charAt(end - 1)) >= 0
				&& (partner[end - 1] == -1 || partner[end - 1] == 0)) {
			closing = word.substring(end - 1, end);
			end--;
		}
		if (end > start)
			tokens.add(word.substring(start, end));
		if (closing != null)
			tokens.add(closing);
		if (last != null)
			tokens.add(last);
	}
}
