package org.fenlavo.util.CKPT;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * a checkpointed data file, written in place at given offsets.  <p>
 *
 * Each write is first appended to a physical log beside the file,
 * named <code>&lt;file&gt;.ckpt.&lt;currentTimeMillis&gt;.log</code>, and
 * then made to the data file; close() deletes the log.  A writer that
 * dies before close() leaves its log, and Repair replays it.  In repair
 * mode writes go straight to the data file.
 *
 * @see PhysicalLog
 * @see Repair
 */
public class CKPTFile {
    private String path;
    private RandomAccessFile raf;
    /** Opened by the first logged put, so a repair never makes one. */
    private PhysicalLog log;
    private boolean repairing = false;

    public CKPTFile(String path) {
        try {
            this.path = path;
            raf = new RandomAccessFile(path, "rw");
        } catch (IOException ie) {
            throw (CKPTFileException)
                (new CKPTFileException("Can't open checkpoint file "+path)
                 .initCause(ie));
        }
    }

    public void setRepairing(boolean repairing) {
        this.repairing = repairing;
    }

    /** write data at offset, logging it first unless repairing */
    public synchronized void put(long offset, byte[] data) {
        try {
            if (!repairing) {
                if (log == null)
                    log = new PhysicalLog(new File(path+".ckpt."+System.currentTimeMillis()+".log"), "w");
                log.writeEntry(new PhysicalLogEntry(offset, offset+data.length, data));
            }
            raf.seek(offset);
            raf.write(data);
        } catch (IOException ie) {
            throw (CKPTFileException)
                (new CKPTFileException("Can't write checkpoint file "+path)
                 .initCause(ie));
        }
    }

    /** closes the data file, then closes and deletes the log */
    public synchronized void close() {
        try {
            raf.close();
        } catch (IOException ie) {
            throw (CKPTFileException)
                (new CKPTFileException("Can't close checkpoint file "+path)
                 .initCause(ie));
        }
        if (log != null) {
            log.close();
            log.delete();
        }
    }
}
