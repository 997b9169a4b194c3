/*
 * Checks the UEALite stemmer against a tab-separated reference file. After a keypress, it stems
 * each word from wsj_marked_1.txt and compares the result with the expected stem on the same line.
 * It writes one tab-separated row per word to wsj_java_test.xls, then prints the error count and
 * appends the error count and the total to the output.
 */
package com.jalletra.stemmer;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.Writer;

public class WSJTest {

    
    public static void main(String[] args) throws Exception{
        
        
        System.out.println("About to load bag of words, press any key to continue");
        // Blocks until a byte arrives on standard input, so no file is opened before then.
        System.in.read();
        
        File inputFile = new File("wsj_marked_1.txt");
        BufferedReader reader = new BufferedReader(new FileReader(inputFile));
        
        File outputFile = new File("wsj_java_test.xls");
        Writer output = new BufferedWriter(new FileWriter(outputFile));
        output.write("Original Word\tPerl Result\tJava Result\tPerl Rule\tJava Rule\tState\n");
        
        UEALite stemmer=new UEALite(100, 200);
        System.out.println("Max word length: "+stemmer.getMaxWordLength());
        System.out.println("Max acc length: "+stemmer.getMaxAcronymLength());
        
        int count = 0;
        int errorCount=0;
        try{
            String line = reader.readLine();
            String[] temp = null;
            Word stemmed_word = null;

            while(line!=null){
                
                boolean result = false;

                // columns: 1 = original word, 2 = expected stem, 3 = expected rule
                temp = line.split("\t");
                // Field 0 of each line is never read. A line with fewer than four tab-separated
                // fields throws ArrayIndexOutOfBoundsException, which ends the run.
                stemmed_word = stemmer.stem(temp[1]);
                if (temp[2].equals(stemmed_word.word)){
                  result = true;
                }else{
                  errorCount++;
                }
                
                output.write(temp[1]+"\t"+temp[2]+"\t"+stemmed_word.word+"\t"+temp[3]+"\t"+stemmed_word.ruleno+"\t"+result+"\n");
                
                count++;
                
                line = reader.readLine();
            }
        }finally{
            // The reader is closed and the output flushed even when a line fails, but the totals
            // below are written only after a run that raises no exception.
            reader.close();
            output.flush();
        }

        System.out.println("Errors: "+errorCount);
        output.write("Errors: "+errorCount+"\n");
        output.write("Total: "+count+"\n");
        
        if (output != null) {
            output.close();
        }

    }

}
