package com.jalletra.stemmer;

import java.util.regex.Pattern;

/**
 * A conservative suffix stemmer: an ordered list of numbered rules, the first that applies
 * gives the stem.
 */
public class UEALite {

    /**
     * The rules in the order tried, numbered from 1: an ending (a regular expression), the number
     * of characters to remove and the text to add. Removing nothing keeps the word as it is.
     */
    private static final Object[][] RULES = {
        // -ness; -s, -es, -ies
        {"business", 0, ""}, {"iness", 5, "y"}, {"ness", 4, ""},
        {"ss", 0, ""}, {"us", 0, ""}, {"is", 0, ""}, {"eas", 1, ""}, {"as", 0, ""},
        {"oes", 0, ""}, {"news", 0, ""}, {"ies", 3, "y"}, {"(ss|x|ch|sh|zz)es", 2, ""},
        {"s", 1, ""},
        // -ed: y to i, doubled consonant, final e
        {"eed", 0, ""}, {"ied", 3, "y"}, {"ied", 1, ""}, {"([bdgmnprt])\\1ed", 3, ""},
        {"ssed", 2, ""}, {"[aou]ted", 1, ""}, {"[cgsuvz]ed", 1, ""}, {"[bdfgkpt]led", 1, ""},
        {"[^aeo][aiu]red", 1, ""}, {"[^aeo]ined", 1, ""}, {"[^aeo][aio]ked", 1, ""},
        {"ed", 2, ""},
        // -ing: doubled consonant, final e
        {"thing", 0, ""}, {"during", 0, ""}, {"([bdgmnprt])\\1ing", 4, ""}, {"ssing", 3, ""},
        {"anging", 3, "e"}, {"nging", 3, ""}, {"[aou]ting", 3, "e"}, {"[cgsuvz]ing", 3, "e"},
        {"[bdfgkpt]ling", 3, "e"}, {"[^aeo][aiu]ring", 3, "e"}, {"[^aeo]ining", 3, "e"},
        {"[^aeo][aio]king", 3, "e"}, {"ing", 3, ""},
        // -ly
        {"bly", 1, "e"}, {"[am]ily", 0, ""}, {"ily", 3, "y"}, {"ally", 2, ""}, {"ply", 0, ""},
        {"uly", 0, ""}, {"ly", 2, ""},
        // -ment, -ation
        {"[mu]ment", 0, ""}, {"lement", 0, ""}, {"ment", 4, ""},
        {"nation", 0, ""}, {"station", 0, ""}, {"ization", 5, "e"}, {"ification", 7, "y"},
        {"rmation", 5, ""}, {"tation", 5, ""}, {"ation", 3, "e"}
    };

    private static final Pattern[] ENDINGS = new Pattern[RULES.length];
    static {
        for (int i = 0; i < RULES.length; i++) {
            ENDINGS[i] = Pattern.compile(RULES[i][0] + "$");
        }
    }

    /** Numbers of the checks that leave a word alone. */
    private static final int NUMBER = 90, DIGITS = 91, PUNCTUATION = 92, TOO_LONG = 93,
            ACRONYM = 94, ACRONYM_PLURAL = 95;

    private int maxWordLength;
    private int maxAcronymLength;

    public UEALite(int maxWordLength, int maxAcronymLength) {
        this.maxWordLength = maxWordLength;
        this.maxAcronymLength = maxAcronymLength;
    }

    public int getMaxWordLength() {
        return maxWordLength;
    }

    public int getMaxAcronymLength() {
        return maxAcronymLength;
    }

    /**
     * Stems a word. A rule applies only where the stem it gives has at least three letters and a
     * vowel; a word no rule applies to keeps its form with rule 0.
     */
    public Word stem(String word) {
        if (word.matches("\\d+([.,]\\d+)*")) {
            return new Word(word, NUMBER);
        }
        if (word.matches(".*\\d.*")) {
            return new Word(word, DIGITS);
        }
        if (word.matches(".+[^A-Za-z].+")) {
            return new Word(word, PUNCTUATION);
        }
        if (word.length() > maxWordLength) {
            return new Word(word, TOO_LONG);
        }
        if (word.matches("[A-Z]+") && word.length() <= maxAcronymLength) {
            return new Word(word, ACRONYM);
        }
        if (word.matches("[A-Z][A-Z]+s") && word.length() - 1 <= maxAcronymLength) {
            return new Word(word.substring(0, word.length() - 1), ACRONYM_PLURAL);
        }
        for (int i = 0; i < RULES.length; i++) {
            int remove = ((Integer) RULES[i][1]).intValue();
            if (ENDINGS[i].matcher(word).find()) {
                String stem = word.substring(0, word.length() - remove) + RULES[i][2];
                if (stem.length() >= 3 && stem.matches("(?i).*[aeiouy].*")) {
                    return new Word(stem, i + 1);
                }
            }
        }
        return new Word(word, 0);
    }

}
