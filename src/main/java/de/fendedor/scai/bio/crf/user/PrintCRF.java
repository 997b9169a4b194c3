/*
 * Command-line tool that deserializes a saved model file and prints it, a CRF4 through its own
 * print and an ACRF to standard output. main takes the file name from -c/--crfmodel and passes it
 * to print.
 */
package de.fendedor.scai.bio.crf.user;

import edu.umass.cs.mallet.base.fst.CRF4;
import edu.umass.cs.mallet.grmm.learning.ACRF;

import jargs.gnu.CmdLineParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.zip.GZIPInputStream;

public class PrintCRF {
    /** Print usage.
     */
    private static void printUsage() {
	System.err.println("Usage: BioCreativeTraining -c, --crfmodel filename\n" +
		"                \n" +
		" where\n" +
		" -c or --crfmodel          is the file in which the crfmodel is saved\n");
    }
    
    /** Main method.
     * 
     * @param args
     */
    public static void main(String[] args) {
        CmdLineParser parser = new CmdLineParser();
        CmdLineParser.Option crfmodelOption = parser.addStringOption('c', "crfmodel");

        try {
            parser.parse(args);
        }
        catch ( CmdLineParser.OptionException e ) {
            System.err.println(e.getMessage());
            printUsage();
            // Exits with code 2 for a bad option or a missing model path, and with 0 after
            // printing.
            System.exit(2);
        }

        String crfmodel = (String) parser.getOptionValue(crfmodelOption);
        if ( crfmodel == null ) {
            printUsage();
            System.exit(2);
        }
	
        PrintCRF p = new PrintCRF();
        p.print(crfmodel);
        System.exit(0);
    }
    
    public void print(String crfModelFile) {
		CRF4 crf = null;
		try {
			// load crf-object
			ObjectInputStream ois;
			FileInputStream modelStream = new FileInputStream(new File(crfModelFile));
			try {
				// Gzip is tried first. On failure the file is reopened and read as plain
				// serialized data, since the first stream was already partly read.
				ois = new ObjectInputStream(new GZIPInputStream(modelStream));
			}
			catch (IOException exception) {
				System.err.println("Error while reading model... trying without gzip...");
				modelStream.close();
				ois = new ObjectInputStream(new FileInputStream(new File(crfModelFile)));
			}
			Object o = ois.readObject();
			ois.close();
			if ( o instanceof CRF4 ) {
				crf = (CRF4)o;
				crf.print();
			}
			else if ( o instanceof ACRF ) {
				ACRF acrf = (ACRF)o;
				acrf.print(System.out);
			}
		}
		catch (Exception e) {
			// Every failure, including a missing file or an unknown class, surfaces as an
			// unchecked exception.
			throw new RuntimeException(e);
		}
		
    }
}
