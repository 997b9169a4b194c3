/*
 * Checks UEALite's stems and rule numbers with one shared stemmer that has a word limit of 10 and
 * an acronym limit of 4; each check compares both stem and rule number.
 */
package com.jalletra.stemmer;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class UEALiteTest {

    private final UEALite stemmer = new UEALite(10, 4);

    private void check(String word, String stem, int ruleno) {
        Word w = stemmer.stem(word);
        assertEquals(word, stem, w.word);
        assertEquals(word, ruleno, w.ruleno);
    }

    @Test
    public void leavesAloneNumbersPunctuationLongWordsAndAcronyms() {
        check("1,000", "1,000", 90);
        check("B52", "B52", 91);
        check("well-known", "well-known", 92);
        // Twelve letters exceed the limit of 10, so the word stays whole with rule 93.
        check("organization", "organization", 93);
        check("IBM", "IBM", 94);
        check("CDs", "CD", 95);
        check("ABCDE", "ABCDE", 0);
    }

    @Test
    public void stemsInflectionsWithSpellingChanges() {
        check("stopped", "stop", 17);
        check("companies", "company", 11);
        check("making", "make", 37);
        check("happily", "happy", 41);
        check("payment", "pay", 48);
    }

    @Test
    public void skipsRulesThatLeaveTooShortAStem() {
        check("tried", "try", 15);
        // The first ied rule gives the two-letter dy, which is too short, so the second one
        // applies and removes only one letter.
        check("died", "die", 16);
        check("sing", "sing", 0);
    }

    @Test
    public void keepsWordsOfKeepingRulesAndUnmatchedWords() {
        check("business", "business", 1);
        check("the", "the", 0);
    }

}
