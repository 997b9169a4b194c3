/*
 * Runs WSJTest on a three-line marked word list and checks its tab-separated output: one row per
 * word after the first row, then an error count and a total.
 */
package com.jalletra.stemmer;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;

public class WSJTestTest {

    /**
     * Runs WSJTest in the working directory, where it reads wsj_marked_1.txt and writes
     * wsj_java_test.xls; both are removed afterwards.
     */
    @Test
    public void writesOneRowPerWordThenErrorsAndTotal() throws Exception {
        File in = new File("wsj_marked_1.txt");
        File out = new File("wsj_java_test.xls");
        Files.write(in.toPath(), "1\tstopped\tstop\t17\n2\tIBM\tIBM\t94\n3\ttreated\ttreat\t19\n"
                .getBytes());
        InputStream stdin = System.in;
        try {
            // WSJTest is given one line on standard input, and the original stream is restored in
            // finally.
            System.setIn(new ByteArrayInputStream("x\n".getBytes()));
            WSJTest.main(new String[0]);
            List<String> rows = Files.readAllLines(out.toPath());
            assertEquals(6, rows.size());
            assertEquals("stopped\tstop\tstop\t17\t17\ttrue", rows.get(1));
            assertEquals("IBM\tIBM\tIBM\t94\t94\ttrue", rows.get(2));
            // Rule 19, [aou]ted, removes only the d, giving treate; that differs from the marked
            // treat, so this row is the one error counted below.
            assertEquals("treated\ttreat\ttreate\t19\t19\tfalse", rows.get(3));
            assertEquals("Errors: 1", rows.get(4));
            assertEquals("Total: 3", rows.get(5));
        } finally {
            System.setIn(stdin);
            in.delete();
            out.delete();
        }
    }

}
