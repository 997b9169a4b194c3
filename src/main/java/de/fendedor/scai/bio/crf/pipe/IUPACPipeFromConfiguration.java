/*
 * Reads an ini file into a Preferences tree and turns its switches into an ordered list of MALLET
 * feature pipes, plus a few model settings from the misc section. Every method reads the shared
 * prefs field, so the constructor must succeed first. buildPipe appends pipes in a fixed order:
 * AbnerFeatures, then shape regexes and affixes on the original text, then optional neighbour
 * conjunctions and window features, then lowercasing, then lexicon lookups, then final
 * conjunctions, and last the conversion to feature vectors. A switch that is absent or not "true"
 * leaves its pipe out.
 */
package de.fendedor.scai.bio.crf.pipe;

import edu.umass.cs.mallet.base.pipe.Pipe;
import edu.umass.cs.mallet.base.pipe.TokenSequence2FeatureVectorSequence;
import edu.umass.cs.mallet.base.pipe.TokenSequenceLowercase;
import edu.umass.cs.mallet.base.pipe.tsf.FeaturesInWindow;
import edu.umass.cs.mallet.base.pipe.tsf.LexiconMembership;
import edu.umass.cs.mallet.base.pipe.tsf.OffsetConjunctions;
import edu.umass.cs.mallet.base.pipe.tsf.RegexMatches;
import edu.umass.cs.mallet.base.pipe.tsf.TokenTextCharNGrams;
import edu.umass.cs.mallet.base.pipe.tsf.TokenTextCharPrefix;
import edu.umass.cs.mallet.base.pipe.tsf.TokenTextCharSuffix;
import edu.umass.cs.mallet.base.pipe.tsf.TrieLexiconMembership;

import java.io.File;
import java.util.Vector;
import java.util.prefs.Preferences;
import java.util.regex.Pattern;

import org.ini4j.IniFile;

public class IUPACPipeFromConfiguration
{

	/**
	 * Alternation of the Greek letter names, used whole for GREEK and between word boundaries for
	 * HASGREEK: "alpha-helix" gets HASGREEK but not GREEK, since the dash is a boundary but the
	 * whole token is not a letter name. Both run before lowercasing, so "Alpha" matches neither.
	 */
	private static String GREEK="(alpha|beta|gamma|delta|epsilon|zeta|eta|theta|iota|kappa|lambda|mu|nu|xi|omicron|pi|rho|sigma|tau|upsilon|phi|chi|psi|omega)";

	File iniFile;

	Preferences prefs;

	public IUPACPipeFromConfiguration(String iniFileName)
	{
		try
		{
			// IniFile serves as the Preferences root, and each [SECTION] is read as the child node
			// prefs.node(name). Any failure is printed and rethrown unchecked, so a constructed
			// object always has prefs set.
			prefs = new IniFile(new File(iniFileName));
		}
		catch (Exception e)
		{
			System.err.println("Problems loading " + iniFileName);
			throw new RuntimeException(e);
		}

	}

	public double getGaussianPriorVariance()
	{
		// Falls back to 1.0 when the misc section lacks the key or its value is not a parsable
		// double.
		return prefs.node("misc").getDouble("gaussianPriorVariance", 1.0);
	}

	public boolean isAllStatesConnected()
	{
		return prefs.node("misc").getBoolean("allStatesConnected", false);
	}

	/**
	 * Builds the pipes described by the ini file loaded in the constructor. The structure of the file is: <br>
	 * [SECTION] <br>
	 * category=value <br> <br>
	 * The sections read here are: <br>
	 * Context <br>
	 * Lexical <br>
	 * Morphological <br>
	 * Lists <br>
	 * <br>
	 * For binary features the value is true if the feature should be computed. Examples:
	 * 
	 * inbrackets=true
	 * inbrackets=false
	 * <br><br>
	 * The last two lines mean that the feature testing whether a token is in brackets will (true) or will not (false) be computed.
	 * @return the pipes in the order they should be applied
	 */
	public Vector<Pipe>  buildPipe()
	{
		// abner features 
		Vector<Pipe> pipe = new Vector<Pipe>();
		// AbnerFeatures is always the first pipe, whatever the switches; its three flags come from
		// the Morphological section and default to false.
		pipe.add(new AbnerFeatures(prefs.node("Morphological").getBoolean("wordAsClass", false),prefs.node("Morphological").getBoolean("wordClass", false),prefs.node("Morphological").getBoolean("doBriefWordClass", false)));
		// The RegexMatches pipes test the whole token text and run before lowercasing, so case
		// still counts: "DNA" gets INITCAPS and ALLCAPS but not INITCAPSALPHA or CAPITALIZED.
		if (prefs.node("Morphological").getBoolean("initcaps", false)){
			pipe.add(new RegexMatches("INITCAPS", Pattern.compile("[A-Z].*")));
		}
		if (prefs.node("Morphological").getBoolean("initcapsalpha", false)){
			pipe.add(new RegexMatches("INITCAPSALPHA", Pattern.compile("[A-Z][a-z].*")));
		}
		if (prefs.node("Morphological").getBoolean("allcaps", false)){
			pipe.add(new RegexMatches("ALLCAPS", Pattern.compile("[A-Z]+")));
		}
		if (prefs.node("Morphological").getBoolean("capitalized", false)){
			pipe.add(new RegexMatches("CAPITALIZED", Pattern.compile("[A-Z][a-z]*")));
		}
		if (prefs.node("Morphological").getBoolean("capsmix", false)){
			pipe.add(new RegexMatches("CAPSMIX", Pattern.compile("[A-Z][a-z]+[A-Z][A-Za-z]*")));
		}
		if (prefs.node("Morphological").getBoolean("hasdigit", false)){
			pipe.add(new RegexMatches("HASDIGIT", Pattern.compile(".*[0-9].*")));
		}
		if (prefs.node("Morphological").getBoolean("singledigit", false)){
			pipe.add(new RegexMatches("SINGLEDIGIT", Pattern.compile("[0-9]")));
		}
		if (prefs.node("Morphological").getBoolean("doubledigit", false)){
			pipe.add(new RegexMatches("DOUBLEDIGIT", Pattern.compile("[0-9][0-9]")));
		}
		if (prefs.node("Morphological").getBoolean("naturalnumber", false)){
			pipe.add(new RegexMatches("NATURALNUMBER", Pattern.compile("[0-9]+")));
		}
		if (prefs.node("Morphological").getBoolean("realnumber", false)){
			// Needs digits or a minus, then at least one dot or comma, then digits, dots or
			// commas: "3.5" and "-1,000" match, "35" does not.
			pipe.add(new RegexMatches("REALNUMBER", Pattern.compile("[-0-9]+[\\.,]+[0-9\\.,]+")));
		}
		if (prefs.node("Morphological").getBoolean("hasdash", false)){
			pipe.add(new RegexMatches("HASDASH", Pattern.compile(".*-.*")));
		}
		if (prefs.node("Morphological").getBoolean("initdash", false)){
			pipe.add(new RegexMatches("INITDASH", Pattern.compile("-.*")));
		}
		if (prefs.node("Morphological").getBoolean("enddash", false)){
			pipe.add(new RegexMatches("ENDDASH", Pattern.compile(".*-")));
		}
		if (prefs.node("Morphological").getBoolean("alphanumeric", false)){
			pipe.add(new RegexMatches("ALPHNUMERIC", Pattern.compile("[A-Za-z0-9]+")));
		}
		if (prefs.node("Morphological").getBoolean("roman", false)){
			pipe.add(new RegexMatches("ROMAN", Pattern.compile("[IVXDLCM]+")));
		}
		if (prefs.node("Morphological").getBoolean("hasroman", false)){
			// Word boundaries let a numeral sit inside a longer token: "type-II" gets HASROMAN but
			// not ROMAN.
			pipe.add(new RegexMatches("HASROMAN", Pattern.compile(".*\\b[IVXDLCM]+\\b.*")));
		}
		if (prefs.node("Morphological").getBoolean("greek", false)){
			pipe.add(new RegexMatches("GREEK", Pattern.compile(GREEK)));
		}
		if (prefs.node("Morphological").getBoolean("hasgreek", false)){
			pipe.add(new RegexMatches("HASGREEK", Pattern.compile(".*\\b"+GREEK+"\\b.*")));
		}
		if (prefs.node("Morphological").getBoolean("punctuation", false)){
			pipe.add(new RegexMatches("PUNCTUATION", Pattern.compile("[,.;:?!\\-+]()")));
		}
		if (prefs.node("Morphological").getBoolean("smallcapsroman", false)){
			// Allows runs of one case only, so "iv" and "IV" match but "Iv" does not.
			pipe.add(new RegexMatches("SMALLCAPSROMAN", Pattern.compile("[ivxdlcm]+|[IVXDLCM]+")));
		}
		if (prefs.node("Morphological").getBoolean("multidots", false)){
			pipe.add(new RegexMatches("MULTIDOTS", Pattern.compile("\\.\\.+")));
		}
		if (prefs.node("Morphological").getBoolean("endsInDot", false)){
			// The first character must not be a dot and the last must be one: "etc." matches,
			// "..." does not.
			pipe.add(new RegexMatches("ENDSINDOT", Pattern.compile("[^\\.]+.*\\.")));
		}
		if (prefs.node("Morphological").getBoolean("hasdot", false)){
			pipe.add(new RegexMatches("HASDOT", Pattern.compile(".+\\..+")));
		}
		if (prefs.node("Morphological").getBoolean("acro", false)){
			// A capital, then only capitals and dots with at least one dot: "U.S." matches, "Dr."
			// does not.
			pipe.add(new RegexMatches("ACRO", Pattern.compile("[A-Z][A-Z\\.]*\\.[A-Z\\.]*")));
		}
		if (prefs.node("Morphological").getBoolean("lonelyInitial", false)){
			pipe.add(new RegexMatches("LONELYINITIAL", Pattern.compile("[A-Z]\\.")));
		}
		if (prefs.node("Morphological").getBoolean("singleChar", false)){
			pipe.add(new RegexMatches("SINGLECHAR", Pattern.compile("[A-Za-z]")));
		}
		if (prefs.node("Morphological").getBoolean("capletter", false)){
			pipe.add(new RegexMatches("CAPLETTER", Pattern.compile("[A-Z]")));
		}
		if (prefs.node("Morphological").getBoolean("quote", false)){
			pipe.add(new RegexMatches("QUOTE", Pattern.compile("[\"`\']")));
		}
		if (prefs.node("Morphological").getBoolean("forwardslash", false)){
			pipe.add(new RegexMatches("FORWARDSLASH", Pattern.compile("/")));
		}
		if (prefs.node("Morphological").getBoolean("isBracket", false)){
			pipe.add(new RegexMatches("ISBRACKET", Pattern.compile("[()]")));
		}
		if (prefs.node("Morphological").getBoolean("month", false)){
			pipe.add(new RegexMatches("ISMOTH", Pattern.compile("January|Jan|July|February|Feb|August|Aug|March|Mar|September|Sept|April|Apr|October|Oct|May|November|Nov|June|December|Dec")));			
		}
		if (prefs.node("Morphological").getBoolean("prefix2", false)){
			// Adds the first n characters under the given prefix: for "benzene", PREFIX3= gives
			// PREFIX3=ben.
			pipe.add(new TokenTextCharPrefix("PREFIX2=", 2));			
		}
		if (prefs.node("Morphological").getBoolean("prefix3", false)){
			pipe.add(new TokenTextCharPrefix("PREFIX3=", 3));
		}	
		if (prefs.node("Morphological").getBoolean("prefix4", false)){
			pipe.add(new TokenTextCharPrefix("PREFIX4=", 4));
		}	
		
		if (prefs.node("Morphological").getBoolean("suffix2", false)){
			// Likewise from the end: for "benzene", SUFFIX3= gives SUFFIX3=ene.
			pipe.add(new TokenTextCharSuffix("SUFFIX2=", 2));			
		}
		if (prefs.node("Morphological").getBoolean("suffix3", false)){
			pipe.add(new TokenTextCharSuffix("SUFFIX3=", 3));
		}	
		if (prefs.node("Morphological").getBoolean("suffix4", false)){
			pipe.add(new TokenTextCharSuffix("SUFFIX4=", 4));
		}	
		
		// at this point the spaces and offset conjunctions after morphological features are introduced
		if (prefs.node("Context").getBoolean("spaces", false)){
			pipe.add(new Spaces("SPACES"));
		}
		if (prefs.node("Context").getBoolean("offsetConjunctionAfterMorphological", false)){
			// Each single-offset row copies the features a neighbour holds at this point onto the
			// current token, here from the previous and the next token. Features added by later
			// pipes are not copied.
			int conjunctionPositions[][] = {{-1},{1}};
			pipe.add(new OffsetConjunctions(conjunctionPositions));			
		}
		// after offset conjunction
		if (prefs.node("Lexical").getBoolean("inbrackets", false)){
			pipe.add(new InBracket("INBRACKET",true));						
		}
		if (prefs.node("Lexical").getBoolean("inbracketsWindow", false)){
			pipe.add(new FeaturesInWindow("WINDOW=",-1,1,Pattern.compile("INBRACKET"),true));						
		}
		if (prefs.node("Context").getBoolean("featuresInWindow", false)){
			// Copies features of the tokens one before and one after whose whole names match W=.*
			// or are all capitals: INITCAPS qualifies, PREFIX3=ben does not.
			pipe.add(new FeaturesInWindow("WINDOW=",-1,1,Pattern.compile("W=.*|[A-Z]+"),true));						
		}
		if (prefs.node("Context").getBoolean("tokentextCharNGrams", false)){
			pipe.add(new TokenTextCharNGrams("CHARNGRAM=", new int[]{2,3,4}));						
		}
		// Any value except "false" (the default) is parsed as underscore-separated integers, e.g.
		// "3_5_10" gives thresholds {3,5,10}.
		if (!prefs.node("Morphological").get("lengthes", "false").equals("false")){
			String[] lengthNames=  prefs.node("Morphological").get("lengthes", "").split("_");
			int [] lengths = new int[lengthNames.length];
			for (int i=0;i<lengthNames.length;i++){
				// A part that is not an integer throws NumberFormatException, which nothing here
				// catches, so buildPipe fails.
				lengths[i] = Integer.parseInt(lengthNames[i]);
			}
			
			// Adds LTHR<n> for each threshold n the token length reaches: with 3_5_10 a
			// 7-character token gets LTHR3 and LTHR5.
			pipe.add(new LengthOfEntity("LTHR",lengths ));
		}
		// From here on the token text is lowercase, so later regexes and lexicon lookups see
		// "Benzene" as "benzene"; case-sensitive shape tests must stay above this line.
		pipe.add(new TokenSequenceLowercase());
		if (prefs.node("Morphological").getBoolean("istype", false)){			
			// Matches whole tokens ending in ploidy or somy, such as "trisomy"; the pattern is
			// lowercase to suit the lowercased text.
			pipe.add(new RegexMatches("ISTYPE1", Pattern.compile(".*ploidy|.*somy")));						
		}
		// Reads the same key as the earlier n-gram step, so when it is set, n-grams are computed
		// again, now on the lowercased text.
		if (prefs.node("Context").getBoolean("tokentextCharNGrams", false)){
			pipe.add(new TokenTextCharNGrams("CHARNGRAM=", new int[]{2,3,4}));						
		}
		
		try {
			// Falls back to a built-in path when lexiconpath is missing. An exception from any
			// list pipe in this block is only printed: the list pipes after it are left out, and
			// building goes on with the conjunction steps.
			String path=prefs.node("Lists").get("lexiconpath", "/home/user/workspace/adverse-event/ProMiner/CRF-on-test/condition.list");
			File f = new File(path);		
		// This lexicon (key lexiconpath of the Lists section) is always added, whatever the
		// switches there, and is matched ignoring case.
		pipe.add(new LexiconMembership(f, true));
		if (prefs.node("Lists").getBoolean("lastwordssuffix", false)){
			// Each list switch takes its file from the key of the same name plus "path", which is
			// read only when the switch is true.
			pipe.add(new RegexDicTrieLexiconMembership("LASTWORDSUFFIX",new File(prefs.node("Lists").get("lastwordssuffixpath", "")), true));		
		}
		if (prefs.node("Lists").getBoolean("intermediatewordssuffix", false)){
			pipe.add(new RegexDicTrieLexiconMembership("INTERWORDSUFFIX",new File(prefs.node("Lists").get("intermediatewordssuffixpath", "")), true));
		}
		if (prefs.node("Lists").getBoolean("intermediatewordsprefix", false)){
			pipe.add(new RegexDicTrieLexiconMembership("INTERWORDSPREFIX",new File(prefs.node("Lists").get("intermediatewordsprefixpath", "")), true));
		}
		if (prefs.node("Lists").getBoolean("fusions", false)){
			// Unlike its neighbours, this uses MALLET's TrieLexiconMembership, which can match
			// entries spanning several tokens, ignoring case.
			pipe.add(new TrieLexiconMembership("fusions",new File(prefs.node("Lists").get("fusionspath", "")), true));
		}
		
		if (prefs.node("Lists").getBoolean("aryls", false)){
			pipe.add(new RegexDicTrieLexiconMembership("aryls",new File(prefs.node("Lists").get("arylspath", "")), true));			
		}
		
		if (prefs.node("Lists").getBoolean("heterocycles", false)){
			pipe.add(new RegexDicTrieLexiconMembership("heterocycles",new File(prefs.node("Lists").get("heterocyclespath", "")), true));			
		}
		
		
		if (prefs.node("Lists").getBoolean("hw", false)){
			pipe.add(new RegexDicTrieLexiconMembership("hw",new File(prefs.node("Lists").get("hwpath", "")), true));			
		}
		
		if (prefs.node("Lists").getBoolean("inlineSuffixes", false)){
			pipe.add(new RegexDicTrieLexiconMembership("inlineSuffixes",new File(prefs.node("Lists").get("inlineSuffixespath", "")), true));			
		}
		
		if (prefs.node("Lists").getBoolean("suffixes", false)){
			pipe.add(new RegexDicTrieLexiconMembership("suffixes",new File(prefs.node("Lists").get("suffixespath", "")), true));			
		}
		
		if (prefs.node("Lists").getBoolean("wordRules", false)){
			pipe.add(new RegexDicTrieLexiconMembership("wordRules",new File(prefs.node("Lists").get("wordRulespath", "")), true));			
		}
		
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// offset conjunctions at the end
		if (prefs.node("Context").getBoolean("offsetConjunctionAfterAll", false)) {
			// Placed after every feature pipe, so the neighbours' full feature sets are copied: a
			// token whose previous token has INITCAPS gets INITCAPS@-1.
			int conjunctionPositions[][] = {{-1},{1}};
			pipe.add(new OffsetConjunctions(conjunctionPositions));
		}

		// offset conjunctions of order two at the end
		if (prefs.node("Context").getBoolean("orderTwooffsetConjunctionAfterAll", false)) {
			// Offsets from two back to two ahead, so each token gets copies from up to four
			// neighbours; near the sequence ends fewer exist.
			int conjunctionPositions[][] = {{-2},{-1},{1},{2}};
			pipe.add(new OffsetConjunctions(conjunctionPositions));
		}
		
		
		// offset conjunctions of order three at the end
		if (prefs.node("Context").getBoolean("orderThreeoffsetConjunctionAfterAll", false)) {
			// Same scheme with offsets up to three each way, giving up to six neighbours per
			// token.
			int conjunctionPositions[][] = {{-3},{-2},{-1},{1},{2},{3}};
			pipe.add(new OffsetConjunctions(conjunctionPositions));
		}
		
		// Must stay last: it turns each token's features into a feature vector, while all the
		// preceding pipes work on the token sequence.
		pipe.add(new TokenSequence2FeatureVectorSequence(true,true));
		
		return pipe;
	}
	
	
	public boolean getWithFeatureInduction(){
		
		// The featureInduction switch of the misc section, false when absent.
		return prefs.node("misc").getBoolean("featureInduction", false);
		
	}
	
	public int[] getComplexStructure(){
		// Returns null when the key is absent or literally "false". Otherwise it parses
		// comma-separated integers, so "1,2" gives {1,2}; unlike lengthes, the separator is a
		// comma, and a non-integer part throws NumberFormatException.
		if (prefs.node("misc").get("complexStructure", "false").equals("false")){
			return null;
		} else {
			String[] s = prefs.node("misc").get("complexStructure", "false").split(",");
			int[] structure= new int[s.length];
			for (int i=0;i<s.length;i++){
				structure[i] = Integer.parseInt(s[i]);				
			}
			return structure;
		}
		
	}
	
	public boolean getUseGRMM(){
		
		// The grmm switch of the misc section, false when absent.
		return prefs.node("misc").getBoolean("grmm", false);
		
	}
	
public boolean getUseSkipChains(){
		
		// The skipchain switch of the misc section, false when absent.
		return prefs.node("misc").getBoolean("skipchain", false);
		
	}
	
	

}
