package com.jalletra.stemmer;

/**
 * A stem and the number of the rule that gave it.
 */
public class Word {

    /** The stem. */
    public String word;

    /** The number of the rule that gave the stem, 0 when no rule matched. */
    public int ruleno;

    public Word(String word, int ruleno) {
        this.word = word;
        this.ruleno = ruleno;
    }

}
