/*
 * Paints alternating coloured bands behind the text so that each record stands apart, and the
 * normal text pane painting draws the text on top. Records end at offsets given through setEnds
 * or, when none are given, at each run of newlines. Each paint fills the clip with the background
 * and restarts the colour and record counters. It then highlights one record after another while
 * cycling the colours, fills the clip below the last record with the next colour, and only then
 * lets the superclass draw the text.
 */
package org.fenlavo.gui;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.JFrame;
import javax.swing.JTextPane;
import javax.swing.text.BadLocationException;

public class RecordTextPane extends JTextPane
{	
	private Color colors[];
	private int recordEnds[];
	private int colorIndex, recordIndex;
	private boolean painting = true;

	public RecordTextPane(Color[] cols)
	{
		colors = cols;
		colorIndex = 0;
		// Not opaque, so the text UI does not paint its own background over the bands.
		setOpaque(false);		
	}
	
	/**
	 * Ends are character offsets in ascending order; each end is left out of its band, and the
	 * next record starts one past it.
	 */
	public void setEnds(int ends[])
	{
		recordEnds = ends;
		recordIndex = 0;
		repaint();
	}

	public void setColors(Color cols[])
	{
		colorIndex = 0;
		this.colors = cols;
		repaint();
	}
	
	private void reset() {
		colorIndex = 0;
		recordIndex = 0;
	}
	
	private void nextColor()
	{
		colorIndex++;
		if (colorIndex == colors.length)
			colorIndex = 0;
	}

	/**
	 * Hands out the stored ends one by one, then -1; with ends {28, 42, 70}, successive calls give
	 * 28, 42, 70 and then -1.
	 */
	private int nextEnd() {
		int tmp;

		if (recordIndex != -1 && recordIndex < recordEnds.length)
			tmp = recordEnds[recordIndex];
		else
			tmp = -1;

		recordIndex++;
		if (recordIndex == recordEnds.length)
			recordIndex = -1;

		return tmp;
	}

	/**
	 * Offset of the last newline in the first run of newlines at or after index, or -1 if there is
	 * none. In "a\n\nb", a call from 0 returns 2, so the blank line belongs to the first record.
	 */
	private int recordEnd(String str, int index)
	{
		int i = str.indexOf("\n", index);
		
		while (i != -1 && i + 1 < str.length() && str.charAt(i + 1) == '\n')
			i++;
		return i;
	}

	public void paintComponent(Graphics g)
	{
		String str = getText();
		int startChar = 0;
		g.setColor(getBackground());
		g.fillRect(g.getClipBounds().x, g.getClipBounds().y, g.getClipBounds().width, g.getClipBounds().height);
		reset();
		
		// With a single colour there are no bands, and that colour just becomes the background.
		if (colors.length > 1) {
			// setup initial endchar
			int endChar;
			
			if (recordEnds != null)
				endChar = nextEnd();
			else
				endChar = recordEnd(str, 0);
				
			while (endChar != -1) {
				hilightArea(g, startChar, endChar - 1, colors[colorIndex]);
				nextColor();
				startChar = endChar + 1;
							
				if (recordEnds != null)
					endChar = nextEnd();
				else
					endChar = recordEnd(str, startChar);
			}
		} else { setBackground(colors[0]); }
		
		

		try {
			// Starts one line below the line holding startChar, because the last band already
			// reaches the bottom of the line holding its final character.
			int top = modelToView(startChar).y + g.getFontMetrics().getHeight();
			g.setColor(colors[colorIndex]);
			g.fillRect(g.getClipBounds().x, top, g.getClipBounds().width, g.getClipBounds().y + g.getClipBounds().height - top);
		} catch (BadLocationException e)
			{System.err.println(e); e.printStackTrace(); }

		super.paintComponent(g);
	}

	
	private void hilightArea(Graphics g, int start, int finish, Color c)
	{
		int left = g.getClipBounds().x;
		int width = g.getClipBounds().width;
		
		try {
			int top = modelToView(start).y;
			int bottom = modelToView(finish).y + g.getFontMetrics().getHeight();
			g.setColor(c);
			g.fillRect(left, top, width, bottom - top);	
		} catch (BadLocationException e)
			{System.err.println(e + ":\n " + start + ", " + finish); }
		
	}

	public static void main(String args[])
	{
		JFrame frame = new JFrame("test");
		RecordTextPane text = new RecordTextPane(new Color[] {new Color(225,225,225),Color.white});
		text.setText("this is a test\nthis is a test\nthis is a test\nthis is a test\nthis is a test\n"+
			"this is a test\nthis is a test\nthis is a test\nthis is a test");

		text.setEnds(new int[] { 28, 42, 70});
		
		frame.getContentPane().add(text);
		frame.pack();
		frame.setVisible(true);
	}
}
