/*
 * Holds per-record side data for a token sequence: the tokenised text, extra lines such as
 * headers, and two parallel vectors of left and right character offsets, one entry per token. The
 * vectors are handed out live, so callers fill them through getLeft and getRight, and pipes such
 * as Spaces read them by token index.
 */
package de.fendedor.scai.bio.crf.pipe.util;

import java.io.PrintStream;
import java.util.Vector;

public class AdditionalInformationSource {
	
	private Vector<String>additionalInformation = new Vector<String>();
	private String tokenisedString="";
	//the two vectors for left and right offset of tokenised string
	private Vector<Integer>left=new Vector<Integer>();
	private Vector<Integer>right=new Vector<Integer>();
	
	public AdditionalInformationSource()
	{
		super();
	}
	public String getTokenisedString() {
		return tokenisedString;
	}
	public void setTokenisedString(String tokenisedString) {
		this.tokenisedString = tokenisedString;
	}
	public void addLine(String line) {
		additionalInformation.add(line);
	}
	/**
	 * Writes each stored line back with the "### " prefix, one per line; printWithoutLN writes
	 * them on one line, each followed by a tab.
	 */
	public void print(PrintStream ps) {
		for (String s:additionalInformation)
			ps.println("### "+s);
	}
	public void printWithoutLN(PrintStream ps) {
		for (String s:additionalInformation)
			ps.print("### "+s+"\t");
	}
	
	public Vector<String> getAdditionalInformation() {
		return additionalInformation;
	}
	
	public String toString(){
		StringBuffer back = new StringBuffer();
		back.append(tokenisedString+"\n");
		for (String s:additionalInformation)
			back.append(s+"\n");
		return back.toString();
	}
	/**
	 * Splits on runs of spaces and tabs, so "a  b\tc" gives three tokens.
	 */
	public String [] toTokens(){
		
		return tokenisedString.split("[ \t]+");
	}
	public Vector<Integer> getLeft() {
		return left;
	}
	public Vector<Integer> getRight() {
		return right;
	}
}
