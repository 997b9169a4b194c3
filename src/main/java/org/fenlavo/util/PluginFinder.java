package org.fenlavo.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;

/**
 * Finds the tagsets that ship with the program and keeps the current one.
 *
 * A tagset is a resource tagsets/NAME beside this class that lists its part-of-speech tags one
 * a line.
 */
public class PluginFinder
{
	private static final String[] TAGSETS = {"BioMed"};

	private static Hashtable tagsets = new Hashtable();
	private static Set tagSet;

	/**
	 * Loads every tagset that ships; one that cannot be read is reported and left out.
	 */
	public void initTagsetsFromPlugins()
	{
		for (int i = 0; i < TAGSETS.length; i++)
		{
			try
			{
				BufferedReader in = new BufferedReader(new InputStreamReader(
					PluginFinder.class.getResourceAsStream("tagsets/" + TAGSETS[i]), "UTF-8"));
				Set tags = new HashSet();
				String line;
				while ((line = in.readLine()) != null)
					if (line.trim().length() > 0)
						tags.add(line.trim());
				in.close();
				tagsets.put(TAGSETS[i], tags);
			}
			catch (IOException e)
			{
				System.err.println("Can't read tagset " + TAGSETS[i] + ": " + e);
			}
		}
	}

	/**
	 * Makes the named tagset current; an unknown or empty name leaves none current.
	 */
	public static void setTagSet(String name)
	{
		tagSet = (Set) tagsets.get(name);
	}

	/**
	 * The tags of the current tagset, or null when none is current.
	 */
	public static Set getTagSet()
	{
		return tagSet;
	}
}
