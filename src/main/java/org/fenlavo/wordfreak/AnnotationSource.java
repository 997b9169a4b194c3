package org.fenlavo.wordfreak;

/**
 * The text that a file's annotations are spans of.
 */
public class AnnotationSource
{
	private String text;

	public AnnotationSource(String text)
	{
		this.text = text;
	}

	/**
	 * The characters from start up to but not including end.
	 */
	public String getText(int start, int end)
	{
		return text.substring(start, end);
	}
}
