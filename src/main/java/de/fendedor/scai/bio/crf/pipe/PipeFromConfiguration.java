/*
 * Reads an INI file of feature switches and turns it into an ordered list of MALLET pipes that
 * extract token features for a sequence tagger, and also exposes a few training settings. The
 * constructor loads the file once into a Preferences tree, and every getter reads its INI section
 * (misc, Morphological, Context, Lexical, Lists, biocreative) as a node of that tree, falling back
 * to a default when the key is missing. buildPipe appends steps in a fixed order: case-sensitive
 * morphology first, then lowercasing, then dictionary lookups, then neighbour windows and
 * conjunctions, and finally the conversion to feature vectors. Order matters because each step
 * only sees the token text and features left by the steps before it. With an empty INI file only
 * the unconditional steps remain: AbnerFeatures, lowercasing and the final conversion.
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
import java.io.FileNotFoundException;
import java.util.Vector;
import java.util.prefs.Preferences;
import java.util.regex.Pattern;

import org.ini4j.IniFile;

public class PipeFromConfiguration {
	File iniFile;
	/**
	 * Loaded INI contents. Each section is a child node, such as prefs.node("misc"). The
	 * constructor either sets this or throws, so other methods can assume it is non-null.
	 */
	Preferences prefs;
	
	public PipeFromConfiguration(String iniFileName){
		try {
			// IniFile parses the whole file here, so a missing or malformed file fails at
			// construction time rather than later in buildPipe.
			prefs = new IniFile(new File(iniFileName));
		} catch (Exception e) {
			System.err.println("Problems loading "+iniFileName);
			// Wraps the checked failure so that callers do not have to declare it; the message
			// above only names the file, and the cause travels inside the RuntimeException.
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * Reads misc/gaussianPriorVariance. Through Preferences.getDouble, both a missing key and a
	 * value that does not parse as a double return 1.
	 */
	public double getGaussianPriorVariance(){
		return prefs.node("misc").getDouble("gaussianPriorVariance", 1);
	}
	
	/**
	 * Through Preferences.getBoolean, any value other than true or false (case-insensitive) counts
	 * as missing and gives false.
	 */
	public boolean isAllStatesConnected(){
		return prefs.node("misc").getBoolean("allStatesConnected",false);
	}
	
	/**
	 * Builds a new Vector on each call, so repeated calls also re-read every dictionary file.
	 * Index order is execution order, and the last element is always the vector conversion.
	 * Exceptions from the Lists section are printed and swallowed. In the biocreative section only
	 * FileNotFoundException is swallowed, and every other exception escapes through the throws
	 * clause.
	 */
	public Vector<Pipe> buildPipe() throws Exception {
		Vector<Pipe> pipe = new Vector<Pipe>();

		if (prefs.node("Morphological").getBoolean("POSTagging", false)) {
			pipe.add(new POSTagging());
		}

		if (prefs.node("Morphological").getBoolean("Lemmatise", false)) {
			pipe.add(new DragonLemmatise());
		}

		System.err.println("Piping from PipeFromConfiguration");
		// Always added, whatever the flags. Its three constructor arguments are the Morphological
		// keys wordAsClass, wordClass and doBriefWordClass, in that order, each defaulting to
		// false.
		pipe.add(new AbnerFeatures(
				prefs.node("Morphological").getBoolean("wordAsClass", false),
				prefs.node("Morphological").getBoolean("wordClass",false),
				prefs.node("Morphological").getBoolean("doBriefWordClass",false)
		));
		
		// RegexMatches adds the named feature only when the pattern matches the whole token text.
		// All the patterns up to the lowercasing step see the original case, so "Abc" gets
		// INITCAPS and "abc" does not.
		if (prefs.node("Morphological").getBoolean("initcaps", false)){
			pipe.add(new RegexMatches("INITCAPS", Pattern.compile("[A-Z].*"))); //1
		}
		
		if (prefs.node("Morphological").getBoolean("partofspeech", false)) {
			pipe.add(new POSTagging());
		}
		
		if (prefs.node("Morphological").getBoolean("initcapsalpha", false)){
			pipe.add(new RegexMatches("INITCAPSALPHA", Pattern.compile("[A-Z][a-z].*"))); //2
		}
		
		if (prefs.node("Morphological").getBoolean("allcaps", false)){
			pipe.add(new RegexMatches("ALLCAPS", Pattern.compile("[A-Z]+"))); //3
		}
		
		// Differs from INITCAPSALPHA in requiring letters only: "Ab1" matches INITCAPSALPHA
		// ("[A-Z][a-z].*") but not CAPITALIZED, while "A" matches CAPITALIZED but not
		// INITCAPSALPHA.
		if (prefs.node("Morphological").getBoolean("capitalized", false)){
			pipe.add(new RegexMatches("CAPITALIZED", Pattern.compile("[A-Z][a-z]*"))); //4
		}
		
		if (prefs.node("Morphological").getBoolean("capsmix", false)){ 
			// Needs an upper-case letter, at least one lower-case letter and a later upper-case
			// letter. "NaCl" traces as N, a, C, l and matches, while "Na" and "NACL" do not.
			pipe.add(new RegexMatches("CAPSMIX", Pattern.compile("[A-Z][a-z]+[A-Z][A-Za-z]*")));  //5
		}
		
		if (prefs.node("Morphological").getBoolean("hasdigit", false)){
			pipe.add(new RegexMatches("HASDIGIT", Pattern.compile(".*[0-9].*"))); //6
		}
		
		if (prefs.node("Morphological").getBoolean("singledigit", false)){
			pipe.add(new RegexMatches("SINGLEDIGIT", Pattern.compile("[0-9]"))); //7
		}
		
		if (prefs.node("Morphological").getBoolean("doubledigit", false)){
			pipe.add(new RegexMatches("DOUBLEDIGIT", Pattern.compile("[0-9][0-9]")));  //8
		}
		
		if (prefs.node("Morphological").getBoolean("naturalnumber", false)){
			pipe.add(new RegexMatches("NATURALNUMBER", Pattern.compile("[0-9]+"))); //9
		}
		
		if (prefs.node("Morphological").getBoolean("realnumber", false)){
			// Needs digits or dashes, then at least one separator, then digits or separators.
			// "3.14" and "-1,5" match, while "314" does not because it has no separator.
			pipe.add(new RegexMatches("REALNUMBER", Pattern.compile("[-0-9]+[\\.,]+[0-9\\.,]+"))); //10
		}
		
		if (prefs.node("Morphological").getBoolean("hasdash", false)){
			pipe.add(new RegexMatches("HASDASH", Pattern.compile(".*-.*"))); //11
		}
		
		if (prefs.node("Morphological").getBoolean("initdash", false)){
			pipe.add(new RegexMatches("INITDASH", Pattern.compile("-.*"))); //12
		}
		
		if (prefs.node("Morphological").getBoolean("enddash", false)){
			pipe.add(new RegexMatches("ENDDASH", Pattern.compile(".*-"))); //13
		}
		
		if (prefs.node("Morphological").getBoolean("alphanumeric", false)){
			pipe.add(new RegexMatches("ALPHNUMERIC", Pattern.compile("[A-Za-z0-9]+"))); //14
		}
		
		if (prefs.node("Morphological").getBoolean("roman", false)){
			pipe.add(new RegexMatches("ROMAN", Pattern.compile("[IVXDLCM]+"))); //15
		}
		
		if (prefs.node("Morphological").getBoolean("hasroman", false)){
			// The \b anchors require the Roman-numeral run to stand as its own word inside the
			// token. "type-II" matches through "II", and "VIII" matches whole, but "XIV2" has no
			// boundary between V and 2, so it does not match.
			pipe.add(new RegexMatches("HASROMAN", Pattern.compile(".*\\b[IVXDLCM]+\\b.*"))); //16
		}
		
		if (prefs.node("Morphological").getBoolean("greek", false)){
			// GREEK is a parenthesised alternation, and the match is whole-token and
			// case-sensitive at this point, so "beta" matches and "Beta" does not.
			pipe.add(new RegexMatches("GREEK", Pattern.compile(GREEK))); //17
		}
		
		if (prefs.node("Morphological").getBoolean("hasgreek", false)){
			pipe.add(new RegexMatches("HASGREEK", Pattern.compile(".*\\b"+GREEK+"\\b.*"))); //18
		}
		
		if (prefs.node("Morphological").getBoolean("punctuation", false)){
			pipe.add(new RegexMatches("PUNCTUATION", Pattern.compile("[,.;:?!\\-+]()"))); //19
		}
		
		if (prefs.node("Morphological").getBoolean("smallcapsroman", false)){
			pipe.add(new RegexMatches("SMALLCAPSROMAN", Pattern.compile("[ivxdlcm]+|[IVXDLCM]+"))); //20
		}
		
		if (prefs.node("Morphological").getBoolean("multidots", false)){
			pipe.add(new RegexMatches("MULTIDOTS", Pattern.compile("\\.\\.+"))); //21
		}
				
		if (prefs.node("Morphological").getBoolean("endsInDot", false)){
			// The first character must not be a dot, and the last must be one. "etc." matches,
			// while "..." fails on its leading dot.
			pipe.add(new RegexMatches("ENDSINDOT", Pattern.compile("[^\\.]+.*\\."))); //22
		}
		
		if (prefs.node("Morphological").getBoolean("hasdot", false)){
			pipe.add(new RegexMatches("HASDOT", Pattern.compile(".+\\..+"))); //23
		}
		
		if (prefs.node("Morphological").getBoolean("acro", false)){
			// Starts with a capital and contains at least one dot, with only capitals and dots
			// throughout. "U.S." and "E.C" match, while "US" (no dot) and "u.s." (lower case) do
			// not.
			pipe.add(new RegexMatches("ACRO", Pattern.compile("[A-Z][A-Z\\.]*\\.[A-Z\\.]*"))); //24
		}
		
		if (prefs.node("Morphological").getBoolean("lonelyInitial", false)){
			pipe.add(new RegexMatches("LONELYINITIAL", Pattern.compile("[A-Z]\\."))); //25
		}
				
		if (prefs.node("Morphological").getBoolean("singleChar", false)){
			pipe.add(new RegexMatches("SINGLECHAR", Pattern.compile("[A-Za-z]"))); //26
		}
		
		if (prefs.node("Morphological").getBoolean("capletter", false)){
			pipe.add(new RegexMatches("CAPLETTER", Pattern.compile("[A-Z]"))); //27
		}
		
		if (prefs.node("Morphological").getBoolean("quote", false)){
			pipe.add(new RegexMatches("QUOTE", Pattern.compile("[\"`']"))); //28
		}
		
		if (prefs.node("Morphological").getBoolean("forwardslash", false)){
			pipe.add(new RegexMatches("FORWARDSLASH", Pattern.compile("/"))); //29
		}
		
		if (prefs.node("Morphological").getBoolean("isBracket", false)){
			pipe.add(new RegexMatches("ISBRACKET", Pattern.compile("[()]"))); //30
		}
		
		if (prefs.node("Morphological").getBoolean("badsuffix", false)){
			// A single alternation matched against the whole token, so the token has to end in one
			// of these endings. "running" matches through ".*ing" and "acetate" through ".*ate",
			// while "ring" matches ".*ing" too because ".*" may be empty.
			pipe.add(new RegexMatches("BADSUFFIX",
					Pattern
							.compile(".*ole|" +
									".*ane|" +
									".*ate|" +
									".*ide|" +
									".*ine|" +
									".*ite|" +
									".*ol|" +
									".*ose|" +
									".*cooh|" +
									".*ar|" +
									".*ic|" +
									".*al|" +
									".*ive|" +
									".*ly|" +
									".*yl|" +
									".*ing|" +
									".*ry|" +
									".*ian|" +
									".*ent|" +
									".*ward|" +
									".*fold|" +
									".*ene|" +
									".*ory|" +
									".*ized|" +
									".*ible|" +
									".*ize|" +
									".*izes|" +
									".*ed|" +
									".*tion|" +
									".*ity|" +
									".*ure|"+
									".*ence"))); //31
		}
		
		if (prefs.node("Morphological").getBoolean("goodsuffix", false)){
			// Three branches are suffix tests, and "homeo.*" is a prefix test. "kinase" matches
			// ".*ase", and "homeobox" matches "homeo.*".
			pipe.add(new RegexMatches("GOODSUFFIX", Pattern.compile(".*gene|.*like|.*ase|homeo.*"))); //32
		}
		
		if (prefs.node("Morphological").getBoolean("month", false)){
			// Every alternative is an exact, case-sensitive whole-token name. "May" and "Sept"
			// match, while "Mayor" and "may" do not. The feature is emitted under the name ISMOTH.
			pipe.add(new RegexMatches("ISMOTH", Pattern.compile("January|"+
					"Jan|" +
					"July|" +
					"February|" +
					"Feb|" +
					"August|" +
					"Aug|" +
					"March|" +
					"Mar|" +
					"September|" +
					"Sept|" +
					"April|" +
					"Apr|" +
					"October|" +
					"Oct|" +
					"May|" +
					"November|" +
					"Nov|" +
					"June|" +
					"December|" +
					"Dec"))); //33
		}
		
		if (prefs.node("Morphological").getBoolean("prefix2", false)){
			// Adds a feature formed from the name plus the token's leading characters. With
			// "kinase", PREFIX2, PREFIX3 and PREFIX4 give PREFIX2=ki, PREFIX3=kin and
			// PREFIX4=kina, and the suffix steps below give SUFFIX3=ase and so on, still in the
			// original case.
			pipe.add(new TokenTextCharPrefix("PREFIX2=", 2)); //34
		}
		if (prefs.node("Morphological").getBoolean("prefix3", false)){
			pipe.add(new TokenTextCharPrefix("PREFIX3=", 3)); //35
		}
		if (prefs.node("Morphological").getBoolean("prefix4", false)){
			pipe.add(new TokenTextCharPrefix("PREFIX4=", 4)); //36
		}
		if (prefs.node("Morphological").getBoolean("suffix2", false)){
			pipe.add(new TokenTextCharSuffix("SUFFIX2=", 2)); //37
		}
		if (prefs.node("Morphological").getBoolean("suffix3", false)){
			pipe.add(new TokenTextCharSuffix("SUFFIX3=", 3)); //38
		}
		if (prefs.node("Morphological").getBoolean("suffix4", false)){
			pipe.add(new TokenTextCharSuffix("SUFFIX4=", 4)); //39
		}
		
		
		if (prefs.node("Context").getBoolean("spaces", false)){
			pipe.add(new Spaces("SPACES"));
		}
		
		if (prefs.node("Context").getBoolean("offsetConjunctionAfterMorphological", false)){
			// Copies the features of the previous and next token onto each token. Placed here, it
			// only copies what exists so far (the morphological and AbnerFeatures output), not the
			// dictionary features added later.
			pipe.add(new OffsetConjunctions(new int[][] { { -1 }, { 1 } }));
		}

		///////////////////////////
		///// Simple Context  /////
		///////////////////////////
				
		if (prefs.node("Lexical").getBoolean("inbrackets", false)){
			pipe.add(new InBracket("INBRACKET",true));
		}
		
		if (prefs.node("Lexical").getBoolean("inbracketsWindow", false)){
			// Copies INBRACKET from the tokens one to the left and one to the right, so it only
			// finds something when a preceding step has produced INBRACKET features.
			pipe.add(new FeaturesInWindow("WINDOW=", -1, 1, Pattern.compile("INBRACKET"), true));
		}
		
		if (prefs.node("Context").getBoolean("featuresInWindow", false)){
			// Copies only neighbour features whose whole name matches "W=.*" or consists only of
			// capitals. INITCAPS or ALLCAPS qualify, while "PREFIX3=kin" does not, because of its
			// "=" and lower-case part.
			pipe.add(new FeaturesInWindow("WINDOW=", -1, 1, Pattern.compile("W=.*|[A-Z]+"), true));
		}

		if (prefs.node("Context").getBoolean("tokentextCharNGrams", false)){
			 // N-grams of sizes 2, 3 and 4 taken from the original-case text. The same key also
			 // turns on a second identical step after lowercasing, so enabling it produces both
			 // sets.
			 pipe.add(new TokenTextCharNGrams("CHARNGRAM=", new int[]{2, 3, 4}));
		 }
		
		// The value is a list of integers joined by "_", for example "3_5_10" becomes {3, 5, 10}.
		// The literal "false", or a missing key, skips the step. Any non-numeric part, including
		// an empty one from "3__5", makes Integer.parseInt throw out of buildPipe.
		if (!prefs.node("Morphological").get("lengthes", "false").equals("false")){
			String[] lengthNames = prefs.node("Morphological").get("lengthes", "").split("_"); 
			int[] lengths = new int[lengthNames.length];			
			for (int i=0;i<lengthNames.length; i++){
				lengths[i] = Integer.parseInt(lengthNames[i]);
			}
			pipe.add(new LengthOfEntity("LTHR", lengths));
		}


		///////////////////////////
		// Including Lists       //
		///////////////////////////
		
		pipe.add(new TokenSequenceLowercase());
				
		// Token text was lowercased by the step just before this one. From here on, case-sensitive
		// patterns only see lower-case text, so ISTYPE1 matches "Triploidy" as well as
		// "triploidy".
		if (prefs.node("Morphological").getBoolean("istype", false)){			
			pipe.add(new RegexMatches("ISTYPE1", Pattern.compile(".*ploidy|.*somy")));
		}
		
		
			//Context
		 if (prefs.node("Context").getBoolean("tokentextCharNGrams", false)){
			 pipe.add(new TokenTextCharNGrams("CHARNGRAM=", new int[]{2, 3, 4}));
		 }

		// Any exception inside this block, such as an unreadable list file, is printed, and the
		// remaining Lists steps are skipped. Steps already appended stay in the pipe, and building
		// continues with the biocreative section.
		try {
		if (prefs.node("Lists").getBoolean("lexiconmatch", false)){ 
			// Unlike the biocreative entries, these paths are used as given and are not prefixed
			// with pathToDictionaries. The trailing true asks MALLET for case-insensitive lexicon
			// matching.
			pipe.add(new LexiconMembership("LEXMATCH", new File(prefs.node("Lists").get("lexiconpath", "")),true));
		}
		// Printed whenever this point is reached, whether or not lexiconmatch was enabled.
		System.err.println("Lexicon has been read now");

		if (prefs.node("Lists").getBoolean("lastwordssuffix", false)){ 
			pipe.add(new RegexDicTrieLexiconMembership("LASTWORDSUFFIX", new File(prefs.node("Lists").get("lastwordssuffixpath", "")),true));
		}
		if (prefs.node("Lists").getBoolean("intermediatewordssuffix", false)){ 
			pipe.add(new RegexDicTrieLexiconMembership("INTERWORDSUFFIX", new File(prefs.node("Lists").get("intermediatewordssuffixpath", "")),true));
		}
		if (prefs.node("Lists").getBoolean("intermediatewordsprefix", false)){ 
			pipe.add(new RegexDicTrieLexiconMembership("INTERWORDSPREFIX", new File(prefs.node("Lists").get("intermediatewordsprefixpath", "")),true));
		}
		if (prefs.node("Lists").getBoolean("fusions", false)){ 
			// The only entry in this block that uses the plain MALLET trie lexicon. Its matches
			// are named "fusions".
			pipe.add(new TrieLexiconMembership("fusions", new File(prefs.node("Lists").get("fusionspath", "")),true));
		}
		if (prefs.node("Lists").getBoolean("aryls", false)){ 
			pipe.add(new RegexDicTrieLexiconMembership("aryls", new File(prefs.node("Lists").get("arylspath", "")),true));
		}
		if (prefs.node("Lists").getBoolean("heterocycles", false)){ 
			pipe.add(new RegexDicTrieLexiconMembership("heterocycles", new File(prefs.node("Lists").get("heterocyclespath", "")),true));
		}
		if (prefs.node("Lists").getBoolean("hw", false)){ 
			pipe.add(new RegexDicTrieLexiconMembership("hw", new File(prefs.node("Lists").get("hwpath", "")),true));
		}
		if (prefs.node("Lists").getBoolean("inlineSuffixes", false)){ 
			pipe.add(new RegexDicTrieLexiconMembership("inlineSuffixes", new File(prefs.node("Lists").get("inlineSuffixespath", "")),true));
		}
		if (prefs.node("Lists").getBoolean("suffixes", false)){ 
			pipe.add(new RegexDicTrieLexiconMembership("suffixes", new File(prefs.node("Lists").get("suffixespath", "")),true));
		}
		if (prefs.node("Lists").getBoolean("wordRules", false)){ 
			pipe.add(new RegexDicTrieLexiconMembership("wordRules", new File(prefs.node("Lists").get("wordRulespath", "")),true));
		}
		
		
		} catch (Exception e) { e.printStackTrace(); }

		// incorporating biocreative dictionaries for prediction
		String pathToDictionaries = prefs.node("biocreative").get("pathToDictionaries", "");

		//Genelist
		boolean feature_hugo = prefs.node("biocreative")
				.getBoolean("hugo", false);
		// All biocreative flags and paths are read up front, so that the window blocks below can
		// check combinations of flags. Each path is later joined to pathToDictionaries by plain
		// string concatenation.
		String pathToHugo = prefs.node("biocreative").get("pathToHugo", "");

		boolean feature_geneLexicon = prefs.node("biocreative").getBoolean(
				"geneLexicon", false);
		String pathToGeneLexicon = prefs.node("biocreative").get(
				"pathToGeneLexicon", "");

		boolean feature_singlegenes = prefs.node("biocreative").getBoolean(
				"singlegenes", false);
		String pathToSinglegenes = prefs.node("biocreative").get(
				"pathToSinglegenes", "");

		boolean feature_multigenes = prefs.node("biocreative").getBoolean(
				"multigenes", false);
		String pathToMultigenes = prefs.node("biocreative").get(
				"pathToMultigenes", "");

		boolean feature_othergenes = prefs.node("biocreative").getBoolean(
				"othergenes", false);
		String pathToOthergenes = prefs.node("biocreative").get(
				"pathToOthergenes", "");

		boolean feature_genelistWindow = prefs.node("biocreative").getBoolean(
				"genelistWindow", false);

		// use a few other resources that are related to gene mentions.

		boolean feature_geneterms = prefs.node("biocreative").getBoolean(
				"geneterms", false);
		String pathToGeneterms = prefs.node("biocreative").get("pathToGeneterms",
		"");

		boolean feature_geneTermsWindow = prefs.node("biocreative").getBoolean(
				"geneTermsWindow", false);

		// Not Genes
		// -----------

		boolean feature_genbio = prefs.node("biocreative").getBoolean("genbio",
				false);
		String pathToGenbio = prefs.node("biocreative").get("pathToGenbio", "");

		boolean feature_aminoacids = prefs.node("biocreative").getBoolean(
				"aminoacids", false);
		String pathToAminoacids = prefs.node("biocreative").get(
				"pathToAminoacids", "");

		boolean feature_restenzymes = prefs.node("biocreative").getBoolean(
				"restenzymes", false);
		String pathToRestenzymes = prefs.node("biocreative").get(
				"pathToRestenzymes", "");

		boolean feature_celllines = prefs.node("biocreative").getBoolean(
				"celllines", false);
		String pathToCelllines = prefs.node("biocreative").get("pathToCelllines",
		"");

		boolean feature_organismnsNCBI = prefs.node("biocreative").getBoolean(
				"organismnsNCBI", false);
		String pathToorganismnsNCBI = prefs.node("biocreative").get(
				"pathToorganismnsNCBI", "");

		boolean feature_nonbio = prefs.node("biocreative").getBoolean("nonbio",
				false);
		String pathToNonbio = prefs.node("biocreative").get("pathToNonbio", "");

		boolean feature_stopwords = prefs.node("biocreative").getBoolean(
				"stopwords", false);
		String pathToStopwords = prefs.node("biocreative").get(
				"pathToStopwords", "");

		boolean feature_units = prefs.node("biocreative").getBoolean("units",
				false);
		String pathToUnits = prefs.node("biocreative").get("pathToUnits", "");

		boolean feature_commonwords = prefs.node("biocreative").getBoolean(
				"commonwords", false);
		String pathToCommonwords = prefs.node("biocreative").get(
				"pathToCommonwords", "");

		boolean feature_notgeneWindow = prefs.node("biocreative").getBoolean(
				"notgeneWindow", false);

		boolean feature_contextbefore = prefs.node("biocreative").getBoolean(
				"contextbefore", false);
		String pathTocontextbefore = prefs.node("biocreative").get(
				"pathTocontextbefore", "");

		boolean feature_contextbeforeWindow = prefs.node("biocreative")
				.getBoolean("contextbeforeWindow", false);

		boolean feature_contextafter = prefs.node("biocreative").getBoolean(
				"contextafter", false);
		String pathToContextafter = prefs.node("biocreative").get(
				"pathToContextafter", "");

		boolean feature_contextafterWindow = prefs.node("biocreative")
				.getBoolean("contextafterWindow", false);

		boolean feature_lowfreqtri = prefs.node("biocreative").getBoolean(
				"lowfreqtri", false);
		String pathToLowfreqtri = prefs.node("biocreative").get("pathToLowfreqtri",
		"");

		boolean feature_lowfreqtriWindow = prefs.node("biocreative").getBoolean(
				"lowfreqtriWindow", false);

		boolean feature_petelist = prefs.node("biocreative").getBoolean(
				"petelist", false);
		String pathToPetelist = prefs.node("biocreative").get("pathToPetelist", "");

		boolean feature_petetri = prefs.node("biocreative").getBoolean("petetri",
				false);
		String pathToPetetri = prefs.node("biocreative").get("pathToPetetri", "");

		boolean feature_cells = prefs.node("biocreative").getBoolean("cells",
				false);
		boolean feature_cellsWindow = prefs.node("biocreative").getBoolean(
				"cellsWindow", false);
		String pathtocells = prefs.node("biocreative").get("pathtocells", "");

		boolean feature_taxonomy = prefs.node("biocreative").getBoolean(
				"taxonomy", false);
		String pathtotaxonomy = prefs.node("biocreative").get("pathtotaxonomy", "");
		boolean feature_taxonomyWindow = prefs.node("biocreative").getBoolean(
				"taxonomyWindow", false);

		boolean feature_family = prefs.node("biocreative").getBoolean("family",
				false);
		String pathtofamily = prefs.node("biocreative").get("pathtofamily", "");

		boolean feature_viruses = prefs.node("biocreative").getBoolean("viruses",
				false);
		String pathtoviruses = prefs.node("biocreative").get("pathtoviruses", "");
		boolean feature_virusesWindow = prefs.node("biocreative").getBoolean(
				"virusesWindow", false);

		boolean feature_negAcronym = prefs.node("biocreative").getBoolean(
				"negAcronym", false);
		String pathtonegacronym = prefs.node("biocreative").get(
				"pathtonegacronym", "");

		boolean feature_drug = prefs.node("biocreative").getBoolean("drug", false);
		String pathtodrug = prefs.node("biocreative").get("pathtodrug", "");
		boolean feature_drugWindow = prefs.node("biocreative").getBoolean(
				"drugWindow", false);

		boolean feature_chemicaldic = prefs.node("biocreative").getBoolean(
				"chemicaldic", false);
		String pathtochemicaldic = prefs.node("biocreative").get("pathtochemicaldic", "");
		boolean feature_chemicaldicWindow = prefs.node("biocreative").getBoolean(
				"chemicaldicWindow", false);

		// Read from the Morphological section, unlike its neighbours. It is applied further down,
		// after lowercasing, so it sees lower-case text.
		boolean feature_organic = prefs.node("Morphological").getBoolean(
				"organic", false);

		boolean feature_species = prefs.node("biocreative").getBoolean("species",
				false);
		String pathtospecies = prefs.node("biocreative").get("pathtospecies", "");
		boolean feature_speciesWindow = prefs.node("biocreative").getBoolean(
				"speciesWindow", false);

		boolean feature_specifier = prefs.node("biocreative").getBoolean(
				"specifier", false);
		String pathtospecifier = prefs.node("biocreative").get("pathtospecifier",
		"");
		boolean feature_specifierWindow = prefs.node("biocreative").getBoolean(
				"specifierWindow", false);

		// ---------------------------------------------------------------------------------------
		
		try {
				// Only FileNotFoundException is caught here, and any other exception escapes
				// buildPipe. One missing dictionary skips every later dictionary and window in
				// this block, and the conjunction steps after the catch are still added.
				if (feature_hugo) {
					// The path is built by concatenation without a separator, so
					// pathToDictionaries needs its trailing slash: "dicts/" + "hugo.lst" gives
					// "dicts/hugo.lst", while "dicts" + "hugo.lst" gives "dictshugo.lst". The
					// numbered feature names GENELIST1 to GENELIST5 are what the window pattern
					// below relies on.
					pipe.add(new TrieLexiconMembership("GENELIST1",
							new File(pathToDictionaries + pathToHugo), true));
				}

				if (feature_geneLexicon) {
					pipe.add(new TrieLexiconMembership("GENELIST2",
							new File(pathToDictionaries + pathToGeneLexicon), true));
				}

				if (feature_singlegenes) {
					pipe.add(new TrieLexiconMembership("GENELIST3",
							new File(pathToDictionaries + pathToSinglegenes), true));
				}

				if (feature_multigenes) {
					pipe.add(new TrieLexiconMembership("GENELIST4",
							new File(pathToDictionaries + pathToMultigenes), true));
				}

				if (feature_othergenes) {
					pipe.add(new TrieLexiconMembership("GENELIST5",
							new File(pathToDictionaries + pathToOthergenes), true));
				}
				
				// The window is added after all five gene lists so that it can copy whichever
				// GENELIST features were produced. With no list enabled, the window flag only
				// triggers a warning and adds no step.
				if (feature_hugo || feature_geneLexicon || feature_singlegenes
						|| feature_multigenes || feature_othergenes) {
					// Do the feature window for genelists, if any are used.
					if (feature_genelistWindow) {
						// default is only 1 step left and right.
						pipe.add(new FeaturesInWindow("WINDOW=", -1, 1, Pattern.compile("GENELIST.*"),
								true));
					}
				} else if (feature_genelistWindow) {
					System.err
							.println("Trying to turn on genelistWindow without a genelist!");
				}
					
				// Do the use of other resources, which are connected to genes.
				// -------------------------------------------------------------

				if (feature_geneterms) {
					pipe.add(new TrieLexiconMembership("GENETERMS",
							new File(pathToDictionaries + pathToGeneterms), true));
				}

				if (!feature_geneterms) {
					if (feature_geneTermsWindow)
						System.err
								.println("Trying to turn on geneTermsWindow without geneterms!");
				} else {
					// if to turn on featureInWindow for geneterms.
					if (feature_geneTermsWindow) {
						// Copies the GENETERMS feature from the previous and next token onto each
						// token.
						pipe.add(new FeaturesInWindow("WINDOW=", -1, 1,
										Pattern.compile("GENETERMS"), true));
					}
				}

				// Not Genes
				// -----------

				if (feature_genbio) {
					pipe.add(new TrieLexiconMembership("NOTGENE1",
							new File(pathToDictionaries + pathToGenbio), true));
				}

				if (feature_aminoacids) {
					pipe.add(new TrieLexiconMembership("NOTGENE2", new File(
							pathToDictionaries + pathToAminoacids), true));
				}

				if (feature_restenzymes) {
					pipe.add(new TrieLexiconMembership("NOTGENE3", new File(
							pathToDictionaries + pathToRestenzymes), true));
				}

				if (feature_celllines) {
					pipe.add(new TrieLexiconMembership("NOTGENE4", new File(
							pathToDictionaries + pathToCelllines), true));
				}

				if (feature_organismnsNCBI) {
					pipe.add(new TrieLexiconMembership("NOTGENE5", new File(
							pathToDictionaries + pathToorganismnsNCBI), true));
				}

				if (feature_nonbio) {
					pipe.add(new TrieLexiconMembership("NOTGENE6", new File(
							pathToDictionaries + pathToNonbio), true));
				}

				if (feature_stopwords) {
					pipe.add(new TrieLexiconMembership("NOTGENE7", new File(
							pathToDictionaries + pathToStopwords), true));
				}

				if (feature_units) {
					pipe.add(new TrieLexiconMembership("NOTGENE8", new File(
							pathToDictionaries + pathToUnits), true));
				}

				if (feature_commonwords) {
					pipe.add(new TrieLexiconMembership("NOTGENE9", new File(
							pathToDictionaries + pathToCommonwords), true));
				}

				// Same pattern as the gene lists: NOTGENE1 to NOTGENE9 are all added before one
				// window, and that window copies any NOTGENE feature from the immediate
				// neighbours.
				if (feature_genbio || feature_aminoacids || feature_restenzymes
						|| feature_celllines || feature_organismnsNCBI
						|| feature_nonbio || feature_stopwords || feature_units
						|| feature_commonwords) {
					if (feature_notgeneWindow) {
						pipe.add(new FeaturesInWindow("WINDOW=", -1, 1,
								Pattern.compile("NOTGENE.*"), true));
					}
				} else if (feature_notgeneWindow) {
					System.err
							.println("Trying to turn on notgeneWindow without a list of notGenes!");
				}

				if (feature_contextbefore) {
					// This constructor takes no name, so MALLET names the feature after the
					// dictionary file's name. The window below can only find it if the configured
					// file is called contextbefore.lst.norm.
					pipe.add(new TrieLexiconMembership(new File(pathToDictionaries
							+ pathTocontextbefore), true));
				}
				if (feature_contextbefore) {
					if (feature_contextbeforeWindow) {
						// default is 1 0
						pipe.add(new FeaturesInWindow("WINDOW=", -1, 0,
								Pattern.compile("contextbefore.lst.norm"), true));
					}
				} else if (feature_contextbeforeWindow) {
					System.err
							.println("Trying to turn on contextbeforeWindow without contextbefore-dictionary");
				}

				if (feature_contextafter) {
					pipe.add(new TrieLexiconMembership(new File(pathToDictionaries
							+ pathToContextafter), true));
				}
				if (feature_contextafter) {
					if (feature_contextafterWindow) {
						//default is 0 1
						pipe.add(new FeaturesInWindow("WINDOW=", 0, 1,
								Pattern.compile("contextafter.lst.norm"), true));
					}
				} else if (feature_contextafterWindow) {
					System.err
							.println("Trying to turn on contextafterWindow without contextafter-dictionary");
				}

				if (feature_lowfreqtri) {
					pipe.add(new ContainsLowFreqTriGram("lowfreqtri.norm", new File(
							pathToDictionaries + pathToLowfreqtri), true));
				}
				if (!feature_lowfreqtri) {
					if (feature_lowfreqtriWindow)
						System.err
								.println("Trying to turn on lowfreqtriWindow without lowfreqtri-dictionary!");
				} else {
					// if to turn on featureInWindow for lowfreqtri.
					if (feature_lowfreqtriWindow) {
						// The pattern has to match the feature name given at construction exactly.
						// Its unescaped dots are regex wildcards, which still match the literal
						// dots in "lowfreqtri.norm".
						pipe.add(new FeaturesInWindow("WINDOW=", -1, 1,
								Pattern.compile("lowfreqtri.norm"), true));
					}
				}

				// petelist
				if (feature_petelist) {
					// No window option exists for PETELIST, PETETRI, FAMILY or NEG_ACRONYM, so
					// their features stay on the matching token only.
					pipe.add(new TrieLexiconMembership("PETELIST", new File(
							pathToDictionaries + pathToPetelist), true));
				}

				// petetri
				if (feature_petetri) {
					pipe.add(new ContainsLowFreqTriGram("PETETRI", new File(
							pathToDictionaries + pathToPetetri), true));
				}

				// cells
				if (feature_cells) {
					// The cells, taxonomy, viruses, drug, chemicaldic, species and specifier
					// blocks below share one shape: a named dictionary, then a window of -1..1 on
					// that exact name, or a warning when the window is requested without the
					// dictionary.
					pipe.add(new TrieLexiconMembership("COR_cells", new File(
							pathToDictionaries + pathtocells), true));
				}
				if (!feature_cells) {
					if (feature_cellsWindow)
						System.err
								.println("Trying to turn on feature_cellsWindow without cells-dictionary!");
				} else {
					if (feature_cellsWindow) {
						pipe.add(new FeaturesInWindow("WINDOW=", -1, 1, Pattern
								.compile("COR_cells"), true));
					}
				}

				// taxonomy
				if (feature_taxonomy) {
					pipe.add(new TrieLexiconMembership("TAXONOMY", new File(
							pathToDictionaries + pathtotaxonomy), true));
				}
				if (!feature_taxonomy) {
					if (feature_taxonomyWindow)
						System.err
								.println("Trying to turn on feature_taxonomyWindow without taxonomy-dictionary!");
				} else {
					if (feature_taxonomyWindow) {
						pipe.add(new FeaturesInWindow("WINDOW=", -1, 1, Pattern
								.compile("TAXONOMY"), true));
					}
				}

				// family
				if (feature_family) {
					pipe.add(new TrieLexiconMembership("FAMILY", new File(
							pathToDictionaries + pathtofamily), true));
				}

				// viruses
				if (feature_viruses) {
					pipe.add(new TrieLexiconMembership("VIRUS", new File(
							pathToDictionaries + pathtoviruses), true));
				}
				if (!feature_viruses) {
					if (feature_virusesWindow)
						System.err
								.println("Trying to turn on feature_virusWindow without virus-dictionary!");
				} else {
					if (feature_virusesWindow) {
						pipe.add(new FeaturesInWindow("WINDOW=", -1, 1, Pattern
								.compile("VIRUS"), true));
					}
				}

				// negacronym
				if (feature_negAcronym) {
					pipe.add(new TrieLexiconMembership("NEG_ACRONYM", new File(
							pathToDictionaries + pathtonegacronym), true));
				}

				// drug
				if (feature_drug) {
					pipe.add(new TrieLexiconMembership("DRUG", new File(
							pathToDictionaries + pathtodrug), true));
				}
				if (!feature_drug) {
					if (feature_drugWindow)
						System.err
								.println("Trying to turn on feature_drugWindow without drug-dictionary!");
				} else {
					if (feature_drugWindow) {
						pipe.add(new FeaturesInWindow("WINDOW=", -1, 1, Pattern
								.compile("DRUG"), true));
					}
				}

				// organic
				if (feature_organic) {
					// This runs after lowercasing, so "ATG" is seen as "atg" and matches. Any word
					// spelled only with a, t, g, c and u, such as "cat", matches too.
					pipe.add(new RegexMatches("ORGANIC", Pattern.compile("[atgcu]+")));
				}

				// chemical-dictionary
				if (feature_chemicaldic) {
					pipe.add(new TrieLexiconMembership("CHEMICALDIC", new File(
							pathToDictionaries + pathtochemicaldic), true));
				}
				if (!feature_chemicaldic) {
					if (feature_chemicaldicWindow)
						System.err
								.println("Trying to turn on feature_chemicaldicWindow without chemical-dictionary!");
				} else {
					if (feature_chemicaldicWindow) {
						pipe.add(new FeaturesInWindow("WINDOW=", -1, 1, Pattern
								.compile("CHEMICALDIC"), true));
					}
				}

				// species
				if (feature_species) {
					pipe.add(new TrieLexiconMembership("SPECIESDIC", new File(
							pathToDictionaries + pathtospecies), true));
				}
				if (!feature_species) {
					if (feature_speciesWindow)
						System.err
								.println("Trying to turn on feature_speciesWindow without species-dictionary!");
				} else {
					if (feature_speciesWindow) {
						pipe.add(new FeaturesInWindow("WINDOW=", -1, 1, Pattern
								.compile("SPECIESDIC"), true));
					}
				}

				// specifiers
				if (feature_specifier) {
					pipe.add(new TrieLexiconMembership("SPECIFIERDIC", new File(
							pathToDictionaries + pathtospecifier), true));
				}
				if (!feature_specifier) {
					if (feature_specifierWindow)
						System.err
								.println("Trying to turn on feature_specifierWindow without specifier-dictionary!");
				} else {
					if (feature_specifierWindow) {
						pipe.add(new FeaturesInWindow("WINDOW=", -1, 1, Pattern
								.compile("SPECIFIERDIC"), true));
					}
				}
		} catch (FileNotFoundException e1) {
				// Only the stack trace is printed, and building then carries on with the
				// conjunction steps below.
				e1.printStackTrace();
		}
		
		//Context
		if (prefs.node("Context").getBoolean("featureConjunctions", false)){
			// Conjunctions of pairs of features on the same token. The number of features per
			// token grows roughly with the square of those already present, and the three-way
			// version below grows roughly with the cube.
			pipe.add(new OffsetConjunctions(new int[][] { { 0, 0 } }));
		}
		//Context
		if (prefs.node("Context").getBoolean("featureConjunctionsTwo", false)){
			pipe.add(new OffsetConjunctions(new int[][] { { 0, 0, 0 } }));
		}
		//Context
		if (prefs.node("Context").getBoolean("offsetConjunctionAfterAll", false)){
			// Placed after every dictionary and window, so the copied neighbour features include
			// dictionary matches, unlike offsetConjunctionAfterMorphological.
			pipe.add(new OffsetConjunctions(new int[][] { { -1 }, { 1 }}));
		}
		//Context
		if (prefs.node("Context").getBoolean("orderTwooffsetConjunctionAfterAll", false)){
			// Copies features from two tokens on each side. The order-three variant below widens
			// this to three tokens on each side.
			pipe.add(new OffsetConjunctions(new int[][] { { -2 }, { -1 }, {1}, {2} }));
		}
		//Context
		if (prefs.node("Context").getBoolean("orderThreeoffsetConjunctionAfterAll", false)){
			pipe.add(new OffsetConjunctions(new int[][] { { -3 }, { -2 }, {-1}, {1}, {2}, {3} }));
		}
		//Context
		if (prefs.node("Context").getBoolean("featureConjunctionsAfterOC", false)){
			// Identical to featureConjunctions except for its position: running after the offset
			// steps means the pairs also combine the copied neighbour features.
			pipe.add(new OffsetConjunctions(new int[][] { { 0, 0 } }));
		}
		//Context
		if (prefs.node("Context").getBoolean("featureConjunctionsTwoAfterOC", false)){
			pipe.add(new OffsetConjunctions(new int[][] { { 0, 0, 0 } }));
		}
		
		// Must stay last, because the steps above work on token sequences and this one turns the
		// accumulated features into the feature-vector sequence that the model consumes.
		pipe.add(new TokenSequence2FeatureVectorSequence(true, true));
				

		return pipe;
		
	}
/**
 * Parenthesised so that the alternation stays grouped when embedded: without the group, ".*\\b"
 * would attach only to "alpha" and "\\b.*" only to "omega" in the HASGREEK pattern. Being a static
 * initializer, it is set before any buildPipe call.
 */
private static String GREEK = "(alpha|beta|gamma|delta|epsilon|zeta|eta|theta|iota|kappa|lambda|mu|nu|" +
		"xi|omicron|pi|rho|sigma|tau|upsilon|phi|chi|psi|omega)";


	/**
	 * Reads misc/featureInduction, which defaults to false.
	 */
	public boolean getWithFeatureInduction() {
		return prefs.node("misc").getBoolean("featureInduction", false);
	}
	
	/**
	 * Parses misc/complexStructure as comma-separated integers: "1,2" gives {1, 2}. A missing key
	 * or the literal "false" returns null, so callers must check for null. Entries must be bare
	 * integers, because " 2" with a space makes Integer.parseInt throw.
	 */
	public int[] getComplexStructure(){
		if (prefs.node("misc").get("complexStructure", "false").equals("false")) return null;
		String [] s = prefs.node("misc").get("complexStructure", "false").split(",");
		int [] structure = new int[s.length];
		for (int i=0; i<s.length; i++){
			structure[i] = Integer.parseInt(s[i]);
		}
		return structure;
	}
	
	/**
	 * Reads misc/grmm, which defaults to false.
	 */
	public boolean getUseGRMM(){
		return prefs.node("misc").getBoolean("grmm", false);
	}
	
	/**
	 * Reads misc/skipchain, which defaults to false.
	 */
	public boolean getUseSkipChains(){
		return prefs.node("misc").getBoolean("skipchain", false);
	}
}
