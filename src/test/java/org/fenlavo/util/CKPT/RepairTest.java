package org.fenlavo.util.CKPT;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class RepairTest {

	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	@Test
	public void replaysTheLogThatAWriterLeft() throws Exception {
		String data = new File(dir.getRoot(), "data").getPath();
		CKPTFile cf = new CKPTFile(data);
		cf.put(0, "hello world".getBytes());
		cf.put(6, "there".getBytes());
		// the writer dies without close, and its writes to the data file are lost
		FileWriter w = new FileWriter(data);
		w.write("XXXXXXXXXXX");
		w.close();
		// and it died while logging a third write: the log ends in part of an entry
		DataOutputStream out = new DataOutputStream(new FileOutputStream(Repair.findPhysicalLog(data), true));
		out.writeLong(20);
		out.writeLong(28);
		out.write("abc".getBytes());
		out.close();

		Repair.repair(data);

		assertEquals("hello there", new String(Files.readAllBytes(new File(data).toPath())));
		assertNull(Repair.findPhysicalLog(data));
	}
}
