package org.fenlavo.util.CKPT;

/**
 * a physical log entry is an entry in a PhysicalLog.  it has a start
 * byte, an end byte, and a byte[] array containing the raw physical
 * blocks obtained by reading and/or writing
 * bytes <code>start...end-1</code> of the associated CKPTFile.
 *
 * @see PhysicalLog
 * @see Repair
 */

public class PhysicalLogEntry{
    /**
     * start is inclusive and end exclusive, so an entry covering bytes 100 to 149 has start 100,
     * end 150 and 50 bytes of data.
     */
    public long start;
    public long end;
    public byte[] data;
    public PhysicalLogEntry(long s, long e, byte[] d) {
        this.start = s;
        this.end = e;
        this.data = d;
    }
}
