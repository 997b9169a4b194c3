package org.fenlavo.wordfreak;

import java.util.Set;

import org.fenlavo.util.PluginFinder;

/**
 * Tells which kind of annotation a type names.
 */
public class AnnotationTypes
{
	public static boolean isFile(String type)
	{
		return type.equals("file");
	}

	public static boolean isParagraph(String type)
	{
		return type.equals("paragraph");
	}

	public static boolean isSection(String type)
	{
		return type.equals("sentence") || type.equals("section");
	}

	/**
	 * True for "token", a token not yet tagged, and for the part-of-speech tags of the current
	 * tagset; with no tagset current only "token" counts.
	 */
	public static boolean isPOSTag(String type)
	{
		Set tags = PluginFinder.getTagSet();

		return type.equals("token") || (tags != null && tags.contains(type));
	}
}
