/*
 * Parses one XML tag string into its type name and parallel lists of attribute names and values,
 * plus helpers that classify a tag by its prefix and suffix. parseXML takes the type from
 * parseXMLType, then the names from parseXMLNames, which runs doParse unless the tag equals the
 * last one parsed, and the values from the shared lastValues that this same parse filled, so the
 * names call must come first. The classification helpers do not touch the shared parse state.
 */
package org.fenlavo.util;

import java.util.ArrayList;
import java.util.List;

/**
 * represents an XML tag, and its attributes
 * 
 */
public class XML
{
	
	//*********************************************************************
	//Shared parse state 
	
	private static List lastNames;
	/**
	 * The parse state is static, so every parse call shares these fields; each XML instance keeps
	 * its own type, names and values below.
	 */
	private static List lastValues;
	private static String lastType;
	private static String lastTag;
	
	private String type;
	private List names;
	private List values;
	
	//*********************************************************************
	//Constructor 
	
	public XML(String type, List names, List values)
	{
		this.type = type;
		this.names = names;
		this.values = values;	
	}
	
	//*********************************************************************
	//Public Methods

	public static boolean isMetaTag(String tag)
	{
		if(tag.startsWith("<?"))
			return true;
		
		else return false;
	}

	/**
	 * Anything that is not a meta, closing or self-closing tag counts as a parent tag, e.g. "<a
	 * x=\"1\">".
	 */
	public static boolean isParentTag(String tag)
	{
		tag = tag.trim();
		
		if(!isMetaTag(tag) && !isCloseTag(tag) && !isLeafTag(tag))
			return true;
		
		else return false;
	}

	public static boolean isLeafTag(String tag)
	{
		tag = tag.trim();
		
		return tag.endsWith("/>");
	}

	public static boolean isCloseTag(String tag)
	{
		tag = tag.trim();
		
		return tag.startsWith("</");
	}


	/**
	 * returns designator of XML tag of the active String (containd in class instance variable)
	 */
	public static String parseXMLType(String tag)
	{
		
		tag = stripBrackets(tag);
		
		int i = tag.indexOf(" ");
		// With no attributes the whole stripped text is the type, e.g. "<item/>" gives "item".
		if (i == -1)
			i = tag.length();
		
		lastType = tag.substring(0, i);
		return lastType;
	}

	/**
	 * return the names of the tag's parameters for the active String
	 */
	public static synchronized List parseXMLNames(String tag)
	{
	  // A repeat of the last tag returns the cached list objects themselves, so callers share
	  // them.
	  if (tag.equals(lastTag))
	    return lastNames;
	  
	  doParse(tag);
	  return lastNames;
	}
	
	/**
	 * returns parameter values for the active String
	 */
	public static synchronized List parseXMLValues(String tag)
	{
	  if (tag.equals(lastTag))
	    return lastValues;
	  
	  doParse(tag);
	  return lastValues;
	}
	
	/**
	 * constructs a new XML tag 
	 */
	public static XML parseXML(String tag)
	{
		return new XML(parseXMLType(tag), parseXMLNames(tag), lastValues);
	}
	
	private static void doParse(String tag)
	{
	
	  lastTag = tag;
		lastNames = new ArrayList();
		lastValues = new ArrayList();
		
		tag = stripBrackets(tag);
		
		// Drops the type word; attributes start after the first space.
		int i = tag.indexOf(" ");
		tag = tag.substring(i + 1, tag.length()).trim();
			
		
		// tag2 keeps the original text while spaces inside quotes in tag become '_', so a space in
		// a value is not taken as a delimiter; the length is unchanged, so indices found in tag
		// also hold in tag2, and values keep their spaces.
		String tag2 = tag;
		boolean inQuote = false;
		
		for(int ti = 0; ti < tag.length(); ti++)
		{
			if(tag.charAt(ti) == '"')
			{
				inQuote = !inQuote;
			}

			if(inQuote)
			{
				if(tag.charAt(ti) == ' ')
				{
					tag = tag.substring(0, ti) + "_" + tag.substring(ti + 1, tag.length());
				}
			}
		}
		
		while(tag.indexOf("=") > -1)
		{
			int equalsIndex = tag.indexOf("=");
			int wspaceIndex = tag.indexOf(" ", equalsIndex);
			
			int temp = equalsIndex;
			// Skips spaces right after '=', so in "name = \"Robin\" hobby" the pair ends at the
			// space after "\"Robin\"", not the one after '='.
			while(wspaceIndex == temp + 1)
			{
				temp++;
				wspaceIndex = tag.indexOf(" ", temp + 1);
			}
			if(wspaceIndex == -1)
				wspaceIndex = tag.length();
			
			String pair = tag2.substring(0, wspaceIndex);
			
			String name = pair.substring(0, equalsIndex).trim();
			String value = pair.substring(equalsIndex + 1, pair.length()).trim();
			// Only one surrounding pair of quotes is removed; unquoted values stay as they are.
			if(value.charAt(0) == '"')
			{
				value = value.substring(1);
			}
			
			if(value.endsWith("\""))
			{
				value = value.substring(0, value.length() - 1);
			}
			
			lastNames.add(name);
			lastValues.add(value);
			// Both strings advance by the same amount so their indices stay aligned.
			tag = tag.substring(wspaceIndex, tag.length()).trim();
			tag2 = tag2.substring(wspaceIndex, tag2.length()).trim();
			
		}
	}
	
	private static String stripBrackets(String tag)
	{
		int s = tag.indexOf("<");
		int e = tag.lastIndexOf(">");
		
		// Drops the '/' of a self-closing tag so "<br />" yields "br".
		if(tag.charAt(e - 1) == '/')
			e--;
		
		return tag.substring(s + 1, e).trim();
	}

	public List getNames()
	{
		return names;
	}
	
	public List getValues()
	{
		return values;
	}
	
	public String getType()
	{
		return type;
	}
	
	//*********************************************************************
	//Unit Test 

	public static void main(String[] args)
	{
		String tag1 = "   < robin   name = \"Robin\" hobby =\"skating\"   />";

		// Expected names [name, hobby] and values [Robin, skating].
		XML xml = parseXML(tag1);
		
		System.err.println(parseXMLNames(tag1));
		System.err.println(xml.getValues());

	}

}
