package org.fenlavo.wordfreak;

/**
 * A stretch of the source text from start up to but not including end, written "start..end".
 */
public class Span
{
	private int start;
	private int end;

	public Span(int start, int end)
	{
		this.start = start;
		this.end = end;
	}

	public int getStart()
	{
		return start;
	}

	public int getEnd()
	{
		return end;
	}

	public String toString()
	{
		return start + ".." + end;
	}
}
