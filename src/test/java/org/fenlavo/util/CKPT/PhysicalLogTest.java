/*
 * Checks PhysicalLog, a file of entries made of a start, an end and bytes. A log is opened with
 * "w" for writing or "R" for reading, and any other mode is refused. Calls made in the wrong state
 * throw CKPTFileException. It also checks Repair.findPhysicalLog, which picks a data file's log
 * from among files named data.ckpt.<suffix>.log.
 */
package org.fenlavo.util.CKPT;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PhysicalLogTest {

	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	@Test
	public void entriesWrittenAreReadBackInOrder() throws Exception {
		File f = new File(dir.getRoot(), "data.ckpt.1.log");
		PhysicalLog pl = new PhysicalLog(f, "w");
		pl.writeEntry(new PhysicalLogEntry(2, 5, "XYZ".getBytes()));
		pl.writeEntry(new PhysicalLogEntry(100, 102, "QQ".getBytes()));
		pl.close();
		// a crash in the middle of a third entry's header
		FileOutputStream out = new FileOutputStream(f, true);
		// Five zero bytes are too short for a full entry header. Reading must stop there with null
		// rather than fail.
		out.write(new byte[5]);
		out.close();

		// Reopened by path string in "R" mode; the entries come back in the order written.
		pl = new PhysicalLog(f.getPath(), "R");
		PhysicalLogEntry e = pl.readEntry();
		assertEquals(2, e.start);
		assertEquals(5, e.end);
		assertArrayEquals("XYZ".getBytes(), e.data);
		e = pl.readEntry();
		assertEquals(100, e.start);
		assertArrayEquals("QQ".getBytes(), e.data);
		// The broken tail reads as the end of the log.
		assertNull(pl.readEntry());
		pl.close();
		// Delete is allowed only once the log is closed.
		pl.delete();
		assertFalse(f.exists());
	}

	@Test
	public void operationsOutOfStateAreRefused() throws Exception {
		PhysicalLog pl = new PhysicalLog(new File(dir.getRoot(), "l.log"), "w");
		try {
			pl.readEntry();
			fail("read from a log open for writing");
		} catch (CKPTFileException e) {
		}
		try {
			pl.delete();
			fail("deleted an open log");
		} catch (CKPTFileException e) {
		}
		pl.close();
		// A second close is accepted without an exception.
		pl.close();
		try {
			pl.writeEntry(new PhysicalLogEntry(0, 1, new byte[1]));
			fail("wrote to a closed log");
		} catch (CKPTFileException e) {
		}
		pl.delete();
		try {
			pl.delete();
			fail("deleted twice");
		} catch (CKPTFileException e) {
		}
		try {
			new PhysicalLog(new File(dir.getRoot(), "l.log"), "rw");
			fail("illegal mode");
		} catch (RuntimeException e) {
			// The exact class is checked, so a subclass such as CKPTFileException would fail here.
			assertEquals(RuntimeException.class, e.getClass());
		}
	}

	@Test
	public void findPhysicalLogTakesTheNewestLogOfTheDataFile() throws Exception {
		String data = new File(dir.getRoot(), "data").getPath();
		// Null when the data file has no log yet.
		assertNull(Repair.findPhysicalLog(data));
		dir.newFile("data.ckpt.abc.log");
		// While it is the only log, a suffix that is not a number is still found.
		assertEquals(data + ".ckpt.abc.log", Repair.findPhysicalLog(data));
		dir.newFile("data.ckpt.100.log");
		dir.newFile("data.ckpt.200.log");
		dir.newFile("data.ckpt.150.log");
		dir.newFile("datax.ckpt.999.log");
		dir.newFile("data.ckpt.300.txt");
		// Of 100, 150 and 200, 200 wins over them and "abc". The .txt file and the datax log do
		// not count.
		assertEquals(data + ".ckpt.200.log", Repair.findPhysicalLog(data));
	}
}
