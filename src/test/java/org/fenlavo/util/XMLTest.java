/*
 * Checks XML, which parses one tag into a type and matching lists of attribute names and values.
 * It also checks the static tests that tell meta, leaf, close and parent tags apart, and what main
 * prints.
 */
package org.fenlavo.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

public class XMLTest {

	@Test
	public void mainPrintsTheNamesAndValuesOfItsTag() {
		ByteArrayOutputStream err = new ByteArrayOutputStream();
		PrintStream old = System.err;
		// main writes to standard error. The stream is swapped in to capture that output and
		// restored in the finally block.
		System.setErr(new PrintStream(err, true));
		try {
			XML.main(new String[0]);
		} finally {
			System.setErr(old);
		}
		// Carriage returns are dropped so that either line ending compares equal.
		assertEquals("[name, hobby]\n[Robin, skating]\n", err.toString().replace("\r", ""));
	}

	@Test
	public void spacesInsideQuotedValuesAreKept() {
		// Quoted values keep their spaces. Unquoted id=3 and spaces around "=" are parsed as well.
		XML xml = XML.parseXML("<span type=\"New York City\" id=3 note = \"a b\"/>");
		assertEquals("span", xml.getType());
		assertEquals(Arrays.asList(new String[] {"type", "id", "note"}), xml.getNames());
		assertEquals(Arrays.asList(new String[] {"New York City", "3", "a b"}), xml.getValues());

		// A second parse must not change the type or lists of the first object.
		XML first = xml;
		xml = XML.parseXML("<tag>");
		assertEquals("tag", xml.getType());
		assertEquals(Collections.EMPTY_LIST, xml.getNames());
		// the first object keeps its own tag
		assertEquals("span", first.getType());
		assertEquals(Arrays.asList(new String[] {"New York City", "3", "a b"}), first.getValues());
	}

	@Test
	public void tagKinds() {
		assertTrue(XML.isMetaTag("<?xml version=\"1.0\"?>"));
		// Spaces before and after the tag are allowed.
		assertTrue(XML.isLeafTag(" <a b=\"c\"/> "));
		assertTrue(XML.isCloseTag(" </a>"));
		assertTrue(XML.isParentTag("<a b=\"c\">"));
		// Only an opening tag counts as a parent; self-closed, close and meta tags do not.
		assertFalse(XML.isParentTag("<a/>"));
		assertFalse(XML.isParentTag("</a>"));
		assertFalse(XML.isParentTag("<?xml?>"));
	}
}
