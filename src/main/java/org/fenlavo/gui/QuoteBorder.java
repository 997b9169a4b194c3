package org.fenlavo.gui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.JFrame;
import javax.swing.JTextField;
import javax.swing.border.AbstractBorder;

/**
 * Border that draws an opening and a closing mark at the two sides of a component, vertically
 * centered.
 */
public class QuoteBorder extends AbstractBorder
{
	protected Color color;
	protected String open, close;
	protected int margin;

	/**
	 * Creates a Quote border with a default mark and margin
	 * size of 3 pixels.
	 */
	public QuoteBorder()
	{
		this(Color.black);
	}
	
	/**
	 * @param c the drawn color of the border
	 */
	public QuoteBorder(Color c)
	{
		this(c, "\"", "\"");
	}
	
	/**
	 * @param c the drawn color of the border
	 * @param op the character drawn at the begining of text
	 * @param cl the character drawn at the end of the text
	 */
	public QuoteBorder(Color c, String op, String cl)
	{
		this(c, op, cl, 3);
	}
	
	/**
	 * @param c the drawn color of the border
	 * @param op the character drawn at the begining of text
	 * @param cl the character drawn at the end of the text
	 * @param m the size of the margin between border characters
	 *      and the text
	 */
	public QuoteBorder(Color c, String op, String cl, int m)
	{
		color = c;
		open = op;
		close = cl;
		margin = m;
	}
	
	public void paintBorder(Component c, Graphics g, int x, int y, int width, int height)
	{
		int w = width;
		int h = height;

		g.translate(x, y);
		g.setColor(color);

		// The baseline sits near mid-height, pushed down by the font descent plus 2 pixels so the
		// mark looks centered.
		g.drawString(open,1, h / 2 + g.getFontMetrics().getDescent() + 2);
		g.drawString(close,w - g.getFontMetrics().stringWidth(close) - 1, 
			h / 2 + g.getFontMetrics().getDescent() + 2);

		g.translate(-x, -y);
	}

	/**
	 * Returns this Border's current Insets.
	 * @param c the component for which this border insets value applies
	 * @return the <code>Insets</code> object initialized with this border's Insets
	 */
	public Insets getBorderInsets(Component c)
	{
		int left = margin;
		int right = margin;
		
		try {
			// getGraphics can return null before the component is shown; the catch then keeps the
			// plain margin.
			Graphics g = c.getGraphics();
			left = 1 + margin + g.getFontMetrics().stringWidth(open);
			right = 1 + margin + g.getFontMetrics().stringWidth(close);
			g.dispose();
		} catch (Exception e)
			{}

		return new Insets(0, left, 0, right);
	}
	
	/**
	 * Reinitializes the <code>insets</code> parameter 
	 * with this Border's current Insets. 
	 * @param c the component for which this border insets value applies
	 * @return the <code>Insets</code> object initialized with this 
	 *      border's Insets
	 */
	public Insets getBorderInsets(Component c, Insets insets)
	{
		// Left and right are zeroed first so a failed font lookup gives zero insets here, unlike
		// the other overload, which falls back to the margin.
		insets.right = 0;
		insets.left = 0;

		try {
			Graphics g = c.getGraphics();
			insets.left = 1 + margin + g.getFontMetrics().stringWidth(open);
			insets.right = 1 + margin + g.getFontMetrics().stringWidth(close);
			g.dispose();
		} catch (Exception e)
			{}
		
		insets.bottom = 0;
		insets.top = 0;
		
		return insets;
	}
	
	/**
	 * @return false, so the background of the elements in the layout 
	 *		will show through this <code>Border</code> -- since the 
	 *		border will leave its rectangle of layout unaffected.
	 */
	public boolean isBorderOpaque() { return false; }
		
	public static void main(String[] args)
	{
		JFrame frame = new JFrame("Test");
		JTextField text = new JTextField("test");
		text.setBorder(new QuoteBorder(Color.black, "/^", "$/"));
		frame.getContentPane().add(text);
		frame.pack();
		frame.setVisible(true);
	}
}
