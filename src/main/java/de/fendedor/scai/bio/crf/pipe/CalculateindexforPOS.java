/*
 * Holds a shared tag array and a cursor; summate with x >= 0 advances to the next tag, while
 * negative x rereads the current one.
 */
package de.fendedor.scai.bio.crf.pipe;

public class CalculateindexforPOS {

    static int j = -1;

    static String[] POStags = null;


    public static String[] getTags(String[] s) {
        POStags = s;
        return POStags;
    }


    /**
     * The cursor starts at -1, so the first call needs x >= 0 to reach index 0.
     */
    public static String summate(int x) {
        if (x >= 0)
            j++;
        return POStags[j];

    }
}
