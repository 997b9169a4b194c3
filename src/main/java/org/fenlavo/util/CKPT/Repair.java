package org.fenlavo.util.CKPT;

import java.io.File;
import java.io.IOException;

/**
 * repairs a crashed writer of a CKPTFile by reading the
 * PhysicalLogFile.  <p>
 *
 * command-line usage: <code>java Repair</code>...
 *
 * @see PhysicalLog
 * @see PhysicalLogEntry
 */

public class Repair {
    /** 
     * re-do the writes that are recorded in the physical log on the
     * data file, then close and delete the physical log.
     */
    public static void repair(String ckptfile, String plfile) throws IOException {
        // Repair mode is set before any put so the replayed writes go to the data file.
        CKPTFile cf = new CKPTFile(ckptfile);
        cf.setRepairing(true);
        PhysicalLog pl = new PhysicalLog(plfile,"r");

        System.out.print("Repairing....");
        System.out.flush();
        
        // Entries are replayed in written order, so where two overlap the later one wins.
        try {
            while (true) {
                PhysicalLogEntry ple =  pl.readEntry();
                if (ple == null) break;
                cf.put(ple.start, ple.data);
            }
        } finally {
            // The data file is closed before the log is deleted, so if repair stops midway the log
            // remains and the repair can be run again.
            cf.close();
            pl.close();
        }
        
        System.out.print("done");
        System.out.println("");

        pl.delete();
    }

    /** 
     * finds the most recent physical log file in the directory given
     * by the ckptfile.  In particular, the physical log filename must
     * begin with the ckptfile name, followed by the characters
     * .ckpt.NUM.log, where NUM is an integer timestamp (usually from
     * currentTimeMillis).  Choose the one with the largest timestamp.
     * 
     * @return the filename of the most recent log
     *
     * TODO: allow subdirectories
     */
    public static String findPhysicalLog(String ckptfile) {
        File file = new File(ckptfile);
        File parent = file.getAbsoluteFile().getParentFile();
        String name = file.getName();
        String[] brothers = parent.list();
        String log = null;
        long millis = -1;
        if (brothers != null) {
            for (int i=0; i<brothers.length; i++) {
                if (brothers[i].startsWith(name+".ckpt.") && brothers[i].endsWith(".log")) {
                    long test = 0;
                    try {
                        // The 6 skips ".ckpt." after the data file name; "data.ckpt.1700.log"
                        // yields 1700.
                        test = Long.parseLong(brothers[i].substring(name.length()+6,
                                                                    brothers[i].lastIndexOf(".log")));
                    } catch (NumberFormatException e) {
                        // An unparsable timestamp counts as 0, which still beats the starting -1,
                        // so such a file can be chosen when no valid one exists.
                        System.err.println(e);
                    }
                    if (test > millis) {
                        log = new File(parent, brothers[i]).getPath();
                        millis = test;
                    }
                }
            }
        }
        return log;
    }

    /**
     * With no log found this exits the whole JVM with status 1, unlike repairMaybe.
     */
    public static void repair(String ckptfile) throws IOException {
        String plfile = findPhysicalLog(ckptfile);
        if (plfile==null) {
            System.err.println("Please specify physical log file on the command line.");
            System.exit(1);
        } else {
            repair(ckptfile, plfile);            
        }
    }
     
    /** repair a physical log, but only if one exists, otherwise do
     * nothing.  issues an informational
     * message if no physical log exists. */
    public static void repairMaybe(String ckptfile) throws IOException {
        String plfile = findPhysicalLog(ckptfile);
        if (plfile==null) {
            System.out.println("No need to repair");
        } else {
            repair(ckptfile, plfile);            
        }
    }

    public static void main(String[] args) throws Exception {
        // Takes the data file and optionally the log path; without a log path the newest matching
        // log is searched for.
        if (args.length < 1 || args.length > 2) {
            System.err.println("Usage: java Repair data_file [physical_log]");
            System.exit(1);
        }
        String ckptfile = args[0];
        
        if (args.length > 1) {
            String plfile = args[1];
            repair(ckptfile, plfile);
        } else {
            repair(ckptfile);
        }
    }
    
    //*********************************************************************
    // Private Constants
    
    private static final boolean doCompare = false;
}
