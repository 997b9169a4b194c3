package org.fenlavo.util.CKPT;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

/**
 * a physical log is a log of physical blocks of a CKPTFile.  it
 * supports writing and reading <i>physical log entries</i>.  <p>
 * 
 * A physical log is written once, and read once; entries
 * cannot be arbitrarily updated.  <p>
 * 
 * a physical log can only be in one of two states: read mode, or
 * write mode; it cannot be both in write and in read mode.  <p>
 * 
 * In normal use, a physical log is opened in write mode, some entries
 * are written, it is then closed, and opened in read mode, entries
 * are read and written to a data file, it is closed, and then
 * deleted.
 *
 * @see PhysicalLogEntry
 * @see Repair
 */
public class PhysicalLog{
    // Either isReading is true (fin!=null) or else it is not (fout!=null)
    private boolean isReading = false;
    /**
     * Set to null once the file is deleted, which makes a second delete fail.
     */
    private File file;
    private boolean isOpen;
    private FileInputStream fin;
    private FileOutputStream fout;
    private FileChannel fc;
    /**
     * Holds exactly the 16 byte entry header: start and end as two longs.
     */
    private ByteBuffer bb = ByteBuffer.allocate(16);
    
    /**
     * Opens the physical log at the given path in mode "r" or "w".
     */
    public PhysicalLog(String filename, String mode) throws IOException {
        this(new File(filename), mode);
    }

    /**
     * The mode test ignores case; "w" truncates an existing log. Any other mode throws a plain
     * RuntimeException.
     */
    public PhysicalLog(File file, String mode) {
        try {
            this.file = file;
            if (mode.equalsIgnoreCase("r")) {
                fin = new FileInputStream(file);
                fc = fin.getChannel();
                isReading = true;
            } else if (mode.equalsIgnoreCase("w")) {
                fout = new FileOutputStream(file);
                fc = fout.getChannel();
            } else {
                throw new RuntimeException("Can't open physical log, illegal mode \""+mode+"\"");
            }
            isOpen = true;
        } catch (IOException ie) {
            // initCause returns Throwable, so the cast is needed to throw the CKPTFileException
            // type.
            throw (CKPTFileException) 
                (new CKPTFileException("Can't open physical log "+file)
                 .initCause(ie));
        }
    }
    
    /**
     * Each entry is written as start, end, then the raw data; readEntry expects data.length to
     * equal end minus start.
     */
    public synchronized void writeEntry(PhysicalLogEntry ple) {
        try {
            if (!isOpen) 
                throw new CKPTFileException("Illegal operation: physical log "+file+" is closed");
            if (isReading) 
                throw new CKPTFileException("Illegal operation: physical log "+file+" is open for reading");
            bb.clear();
            bb.putLong(ple.start);
            bb.putLong(ple.end);
            bb.flip();
            fc.write(bb);
            fc.write(ByteBuffer.wrap(ple.data));
            // With safely set, the data is forced to the device before returning, so a crash after
            // this call does not lose the entry.
            if (safely)
                /* ensure reliability in case the  file system crashes */
                fc.force(false);
        } catch (IOException ie) {
            throw (CKPTFileException) 
                (new CKPTFileException("Can't log to physical log "+file)
                 .initCause(ie));
        }
    }

    /** @return a new PhysicalLogEntry, or null if EOF */
    public synchronized PhysicalLogEntry readEntry() {
        try {
            if (!isOpen) 
                throw new CKPTFileException("Illegal operation: physical log "+file+" is closed");
            if (!isReading) 
                throw new CKPTFileException("Illegal operation: physical log "+file+" is open for writing");

            // check for EOF
            
            long bytesLeft = fc.size() - fc.position();
            // A trailing entry cut short by a crash, in its header or its data, counts as EOF.
            if (bytesLeft < bb.capacity()) return null;

            bb.clear();
            fc.read(bb);
            bb.flip();
            long start = bb.getLong();
            long end = bb.getLong();
            if (end-start > fc.size() - fc.position()) return null;

            // The length comes from the header, so end minus start must fit in an int and be non
            // negative.
            byte[] data = new byte[(int) (end-start)];
            fc.read(ByteBuffer.wrap(data));

            return new PhysicalLogEntry(start, end, data);
            
        } catch (IOException ie) {
            throw (CKPTFileException) 
                (new CKPTFileException("Can't log to physical log "+file)
                 .initCause(ie));
        }
    }

    /**
     * Calling close twice is harmless, since it returns once the log is closed.
     */
    public synchronized void close() {
        try {
            if (!isOpen) 
                return;
            if (fin!=null) fin.close();
            if (fout!=null) fout.close();
            isOpen = false;            
        } catch (IOException ie) {
            throw (CKPTFileException) 
                (new CKPTFileException("Can't close physical log "+file)
                 .initCause(ie));
        }
    }

    public synchronized void delete() {
        // The log must be closed first; deleting only succeeds once, and failure to delete throws.
        if (isOpen) throw new CKPTFileException("Can't delete physical log "+file+", still open");
        if (file==null) throw new CKPTFileException("Can't delete physical log "+file+", already deleted");
        boolean deleteOrArchiveOk = file.delete();
        
        if (deleteOrArchiveOk) file=null;
        else throw new CKPTFileException("Can't delete physical log "+file);
    }


    //*********************************************************************
    // Private Constants
    
    private static final boolean justArchive = false;
    
    // should every log entry be guaranteed written to the storage
    // device before returning?  this will ensure reliability in
    // presence of OS crashes.  or else we let the OS determine when
    // the data will be written (superfast, won't care about OS
    // crashes)
    private static final boolean safely = true;
}
