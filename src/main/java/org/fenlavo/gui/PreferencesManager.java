/*
 * Reads, writes and exports string preferences kept under the user preferences node of this
 * class's package, through one lazily created shared instance. Callers name a value with dotted
 * text, which getPath turns into a node path and a key, and the owner-based methods put the
 * owner's fully qualified class name in front first. Reads check that the node exists before
 * touching it, while setValue creates any missing nodes, and changes are only forced to the
 * backing store by commitChanges. write walks the node tree depth first and streams it as indented
 * XML through a SAX transformer handler held in a field, so writePrefs depends on write having set
 * that handler.
 */
package org.fenlavo.gui;

import java.io.FileWriter;
import java.io.Writer;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.sax.SAXTransformerFactory;
import javax.xml.transform.sax.TransformerHandler;
import javax.xml.transform.stream.StreamResult;

import org.xml.sax.XMLReader;
import org.xml.sax.helpers.AttributesImpl;

public class PreferencesManager
{
	 /**
	  * Single shared instance; the constructor also assigns it, and getInstance creates it on
	  * first call without any locking.
	  */
	 private static PreferencesManager pm;
	 /**
	  * Package node, "/org/fenlavo/gui"; resetPrefs replaces it after removing the old node.
	  */
	 private Preferences prefs;
	 /**
	  * Separator in caller-facing names; each one is turned into SYSTEM_SEPARATOR, the Preferences
	  * path separator.
	  */
	 private final char USER_SEPARATOR = '.';
	 private final char SYSTEM_SEPARATOR = '/';
	 /**
	  * Indent added per nesting level in the XML export.
	  */
	 private final String TAB = "  ";
	 
	 private PreferencesManager()
	 {
		 pm = this;
		 prefs = Preferences.userNodeForPackage(PreferencesManager.class);
	 }

	 public static PreferencesManager getInstance()
	 {
		 if (pm == null) pm = new PreferencesManager();
		 return pm;
	 }
			 
	 /**
	  * prefs.node creates the node at path if it does not exist yet; a backing store failure gives
	  * null instead of an exception.
	  */
	 public String[] getChildren(String path)
	 {
		 Preferences node = prefs.node(path);
		 
		 try {
			 return node.childrenNames();
		 } catch (Exception e) {
			 System.out.println("error getting children");
			 return null;
		 }
		 
	 }
	 
	 
	 /**
	  * Looks up a dotted name relative to the package node, so "x.y" reads key "y" of child node
	  * "x". nodeExists comes first so a lookup never creates an empty node; a missing node, a
	  * missing key or a store error all give null.
	  */
	 public String getValue(String name)
	 {
		String[] paths = getPath(name);
		try {
			if (prefs.nodeExists(paths[0]) == false)
				return null;
		
			Preferences node = prefs.node(paths[0]);

			return node.get(paths[1],null);
		} catch (BackingStoreException e) {
			System.out.println("Error communicating with device");
			return null;
		}
	 }
	 
	 /**
	  * With owner org.fenlavo.gui.Foo and name "width", this reads key "width" at node
	  * "/org/fenlavo/gui/org/fenlavo/gui/Foo".
	  */
	 public String getValue(Class owner, String name)
	 {	
		String fullname = owner.getName()+USER_SEPARATOR+name;
		
		String[] paths = getPath(fullname);
		try {
			if (prefs.nodeExists(paths[0]) == false)
				return null;
		
			Preferences node = prefs.node(paths[0]);
		
			return node.get(paths[1],null);
		} catch (BackingStoreException e) {
			System.out.println("Error communicating with device");
			return null;
		}
	 }

	 /**
	  * Writes to the same path getValue(Class, String) reads; prefs.node creates every missing
	  * node on the way. A null value makes put throw NullPointerException.
	  */
	 public void setValue(Class owner, String name, String value)
	 {	
		String fullname = owner.getName()+USER_SEPARATOR+name;
		String[] paths = getPath(fullname);
		Preferences node = prefs.node(paths[0]);
		node.put(paths[1],value);
	 }

	 /**
	  * Removes only the keys held directly in the package node. Owner-based values always live in
	  * child nodes, because class names contain dots, so they are kept.
	  */
	 public void clearValues()
	 {
		 try {
			 prefs.clear();
		 } catch (BackingStoreException e)
		 {
			 System.out.println("Error clearing values");
		 }
	 }
	 
	 /**
	  * Deletes the package node with its whole subtree, then fetches a fresh node, because a
	  * removed node throws IllegalStateException on further use.
	  */
	 public void resetPrefs()
	 {
		 try {
		 prefs.removeNode();
		 prefs = Preferences.userNodeForPackage(PreferencesManager.class);
		 } catch (BackingStoreException e)
		 {
			 System.out.println("Error communicating with backing device");
		 }
	 }

	 /**
	  * Forces pending changes of the package node and all its descendants to the backing store.
	  */
	 public void commitChanges()
	 {
		 try {
			 prefs.flush();
		 } catch (BackingStoreException e)
		 {System.out.println("Unable to commit values");}
	 }

	 /**
	  * Splits a dotted name into an absolute node path and a final key. With the node at
	  * "/org/fenlavo/gui", "x.y" gives {"/org/fenlavo/gui/x", "y"}. Every '.' becomes a
	  * separator, so a key itself can never contain a dot.
	  */
	 public String[] getPath(String path)
	 {
		 String newpath = prefs.absolutePath();
		 
		 // Skipped when the node is the root "/", so the joined path never contains "//".
		 if (newpath.equals("/") == false)
			 newpath = newpath + SYSTEM_SEPARATOR;

		 newpath = newpath + path.replace(USER_SEPARATOR,SYSTEM_SEPARATOR);

		 String[] returned = new String[2];

		 // Everything before the last '/' is the node and everything after it is the key; a name
		 // with no dots yields the package node itself.
		 returned[0] = newpath.substring(0,newpath.lastIndexOf(SYSTEM_SEPARATOR));
		 returned[1] = newpath.substring(newpath.lastIndexOf(SYSTEM_SEPARATOR)+1);
	
		 return returned;
	 }

	
		/**
		 * Set again by each write call; every writePrefs call sends its events here.
		 */
		private TransformerHandler handler;

		/**
		 * Builds an identity handler, so SAX events fed to it come out unchanged as XML text. A
		 * configuration failure is rethrown unchecked.
		 */
		private TransformerHandler getHandler() {
			try {
				SAXTransformerFactory factory = (SAXTransformerFactory) TransformerFactory
						.newInstance();
				return factory.newTransformerHandler();
			} catch (TransformerConfigurationException e) {
					throw new RuntimeException(e);
			}
		}
		
		/**
		 * Serialises the package subtree to writer as XML, with a Root element on top. Any failure
		 * only prints "problem" and is not passed on, and the writer is left open for the caller.
		 */
		public void write(Writer writer) {
			try {
				handler = getHandler();
				handler.setResult(new StreamResult(writer));

				SAXParserFactory spf = SAXParserFactory.newInstance();
				SAXParser parser = spf.newSAXParser();
				XMLReader xmlReader = parser.getXMLReader();	
				xmlReader.setContentHandler(handler);
				xmlReader.setProperty("http://xml.org/sax/properties/lexical-handler",handler);
     				xmlReader.setFeature("http://xml.org/sax/features/namespaces",true);
      				xmlReader.setFeature("http://xml.org/sax/features/namespace-prefixes",false);
				handler.startDocument();

				// Starts at the package node with no indentation; each level of recursion adds
				// TAB.
				writePrefs(prefs.absolutePath(),"");

				handler.endDocument();		
			} catch (Exception e)
				{System.out.println("problem");}
		}

		/**
		 * Opens the element for one node, writes its child nodes recursively, then writes one
		 * option element per key with name and value attributes, then closes the node's element.
		 * Each line is indented and ended with '\n' through ignorableWhitespace. A child "a"
		 * holding k=v nests as Root, then a, then an option carrying name k and value v.
		 */
		public void writePrefs(String path,String indentation)
			{
				Preferences node = prefs.node(path);
		
				AttributesImpl attr = new AttributesImpl();
				
				try {
					handler.ignorableWhitespace(indentation.toCharArray(),0,indentation.length());
					
					// The package node is written as "Root" rather than under its own name.
					if (path.equals(prefs.absolutePath()))
						handler.startElement("","Root","Root",attr);
					else
						handler.startElement("",node.name(),node.name(),attr);

					handler.ignorableWhitespace(new char[] {'\n'},0,1);
					
					String[] children = getChildren(node.absolutePath());

					// A trailing '/' lets child paths be built by appending the name,
					// "/org/fenlavo/gui/" + "x"; the root already ends in '/'.
					if (path.equals("/") != true)
						path = path + '/';

					for (int i = 0;i < children.length;i++)
					{
						writePrefs(path + children[i], indentation + TAB);
					}

					String newIndent = indentation + TAB;
					String[] keys = node.keys();

					for (int i = 0;i < keys.length;i++)
					{
						attr = new AttributesImpl();
						attr.addAttribute("","name","name","String",keys[i]);
						attr.addAttribute("","value","value","String",node.get(keys[i],null));
	
						handler.ignorableWhitespace(newIndent.toCharArray(),0,newIndent.length());
						handler.startElement("","option","option",attr);
						handler.endElement("","option","option");
						handler.ignorableWhitespace(new char[] {'\n'},0,1);
					}
					
					handler.ignorableWhitespace(indentation.toCharArray(),0,indentation.length());
					
					// path may now end in '/', so both spellings of the package path are checked
					// to close the Root element that was opened.
					if ((path.equals(prefs.absolutePath()) == true) || (path.equals(prefs.absolutePath() + '/') == true))
						handler.endElement("","Root","Root");
					else
						handler.endElement("",node.name(),node.name());
					handler.ignorableWhitespace(new char[] {'\n'},0,1);

				}catch (Exception e)
					{System.out.println("Error writing XML file");}
			} 

	/**
	 * Exports the current preferences to test.xml in the working directory.
	 */
	public static void main(String[] args)
		{
			PreferencesManager pm = PreferencesManager.getInstance();
			
			try {
				FileWriter writer = new FileWriter("test.xml");
				pm.write(writer);
				writer.close();
			} catch (Exception e)
			{
				System.out.println("unable to open writer");
			}
		}

}
