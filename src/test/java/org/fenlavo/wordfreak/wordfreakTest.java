/*
 * Opens the main wordfreak frame from command-line paths, one of them missing, and checks the tabs
 * it makes. Each readable file gets one tab titled with its file name. The tab is a scroll pane
 * holding the text in a RecordTextPane and numbered lines in its row header. The frame is built on
 * the event thread, checked in a second call and disposed in a finally block.
 */
package org.fenlavo.wordfreak;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.EventQueue;
import java.io.File;
import java.io.FileWriter;

import javax.swing.JFrame;
import javax.swing.JScrollPane;

import org.fenlavo.gui.LineNumberComponent;
import org.fenlavo.gui.RecordTextPane;
import org.fenlavo.gui.RemovableTabbedPane;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class wordfreakTest {

	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	wordfreak frame;

	String file(String name, String text) throws Exception {
		File f = new File(dir.getRoot(), name);
		FileWriter w = new FileWriter(f);
		w.write(text);
		w.close();
		return f.getPath();
	}

	@Test
	public void opensOneTabPerReadableFile() throws Exception {
		// "missing.txt" is relative to the working folder and does not exist. The expected two
		// tabs show it is skipped, with no tab made for it.
		final String[] args = {file("a.txt", "first\nsecond\n"), "missing.txt", file("b.txt", "one\ntwo\nthree")};
		EventQueue.invokeAndWait(new Runnable() {
			public void run() {
				frame = new wordfreak(args);
				// Closing the window then only disposes the frame, whatever close action the frame
				// set for itself.
				frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
			}
		});
		try {
			EventQueue.invokeAndWait(new Runnable() {
				public void run() {
					assertEquals("WordFreak", frame.getTitle());
					// The tabbed pane is expected as the first child of the content pane.
					RemovableTabbedPane tabs = (RemovableTabbedPane) frame.getContentPane().getComponent(0);
					assertEquals(2, tabs.getTabCount());
					assertEquals("a.txt", tabs.getTitleAt(0));
					assertEquals("b.txt", tabs.getTitleAt(1));
					JScrollPane sp = (JScrollPane) tabs.getComponentAt(1);
					assertEquals("one\ntwo\nthree", ((RecordTextPane) sp.getViewport().getView()).getText());
					LineNumberComponent lines = (LineNumberComponent) sp.getRowHeader().getView();
					// Each line gets "n." and two spaces. The last line is numbered though "three"
					// has no newline after it.
					assertEquals("1.  \n2.  \n3.  \n", lines.getText());
				}
			});
		} finally {
			EventQueue.invokeAndWait(new Runnable() {
				public void run() {
					frame.dispose();
				}
			});
		}
	}
}
