/*
 * Checks PreferencesManager, a singleton over java.util.prefs, against a private user root. Dotted
 * keys under a class become child nodes below that class's node. The class's main, run in a child
 * JVM, writes the stored values out as test.xml. Each test calls resetPrefs in a finally block so
 * its values do not reach the next test.
 */
package org.fenlavo.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PreferencesManagerTest {

	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	/**
	 * Set once for the class and handed to the child JVM, so both read the same preferences.
	 */
	static String store;

	/**
	 * Keeps the test's preferences out of the user's own (when nothing read them before). The
	 * folder stays, since the preferences are flushed to it again when the JVM exits.
	 */
	@BeforeClass
	public static void privateStore() throws Exception {
		store = Files.createTempDirectory("prefs").toString();
		System.setProperty("java.util.prefs.userRoot", store);
	}

	@Test
	public void mainWritesTheStoredValuesToTestXml() throws Exception {
		PreferencesManager pm = PreferencesManager.getInstance();
		pm.setValue(PreferencesManagerTest.class, "size", "12");
		pm.setValue(PreferencesManagerTest.class, "font.name", "Serif");
		// The values are committed first so that the separate process can see them.
		pm.commitChanges();
		try {
			// The child gets the same Java, class path and preferences root. Its working folder is
			// the test's temporary folder, so test.xml is written there.
			Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
					"-Djava.util.prefs.userRoot=" + store, "-cp", System.getProperty("java.class.path"),
					PreferencesManager.class.getName()).directory(dir.getRoot()).inheritIO().start();
			// Exit code 0 means main finished without an uncaught error.
			assertEquals(0, p.waitFor());
			String xml = new String(Files.readAllBytes(new File(dir.getRoot(), "test.xml").toPath()));
			assertTrue(xml, xml.contains("<Root>\n"));
			assertTrue(xml, xml.endsWith("</Root>\n"));
			// The class node is expected eight spaces in, and each deeper level two more.
			// "font.name" becomes option "name" in a child node "font", written before the plain
			// option "size".
			String t = "        ";
			assertTrue(xml, xml.contains(t + "<PreferencesManagerTest>\n"
					+ t + "  <font>\n"
					+ t + "    <option name=\"name\" value=\"Serif\"/>\n"
					+ t + "  </font>\n"
					+ t + "  <option name=\"size\" value=\"12\"/>\n"
					+ t + "</PreferencesManagerTest>\n"));
		} finally {
			pm.resetPrefs();
		}
	}

	@Test
	public void dottedNamesAreNodesBelowThePackageNode() {
		PreferencesManager pm = PreferencesManager.getInstance();
		pm.setValue(PreferencesManagerTest.class, "a.b", "x");
		try {
			assertEquals("x", pm.getValue(PreferencesManagerTest.class, "a.b"));
			// The full dotted name, package and class included, reaches the same value as the
			// class plus "a.b".
			assertEquals("x", pm.getValue("org.fenlavo.gui.PreferencesManagerTest.a.b"));
			assertNull(pm.getValue(PreferencesManagerTest.class, "a.c"));
			// a lookup in a missing node makes no node
			assertNull(pm.getValue(PreferencesManagerTest.class, "none.b"));
			// The first part of getPath is the node holding "a". That node's only child is "a",
			// which shows the "none.b" lookup above left no node behind.
			String node = pm.getPath("org.fenlavo.gui.PreferencesManagerTest.a")[0];
			assertEquals(Arrays.asList(new String[] {"a"}), Arrays.asList(pm.getChildren(node)));
		} finally {
			pm.resetPrefs();
		}
	}
}
