package org.fenlavo.gui;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextPane;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

/**
 * Generate line numbers for editor panes
 */
public class LineNumberComponent extends JTextPane implements DocumentListener {

	private Color color = null;
	private JTextComponent text = null;
	private LineNumberIterator iterator;
	private boolean listening = true;
	private Document oldDocument;
	private StringBuffer str = new StringBuffer();

	/** Create a new line number component with null bg color */
	public LineNumberComponent(JTextComponent tc) {
		this(tc,null,null);
	}

	/** Create a new line number component */
	public LineNumberComponent(JTextComponent tc, Color c) {
		this(tc,null,c);
	}
	
	/** Create a new line number component with the given 
	 * line number iterator (i can be null to get line numbers)
	 */
	public LineNumberComponent(JTextComponent tc, LineNumberIterator i, Color c) {
		iterator = i;
		text = tc;
		color = c;
		// Registers this component as a listener on the text's document and draws the first
		// numbers.
		setLineDocument(text.getDocument());
		setEditable(false);
		update();		
	}

	public boolean isListening() { return listening; }

	/**
	 * Moves the listener from the previous document to d; a null d only detaches. Line counts
	 * still come from the text component, not from d.
	 */
	public void setLineDocument(Document d) {
		if (oldDocument != null)
			oldDocument.removeDocumentListener(this);
		if (d != null)
			d.addDocumentListener(this);
		oldDocument = d;
		update();
	}
	
	public void setLineNumberIterator(LineNumberIterator i) {
		iterator = i;
	}

	/** Get the lineNumber iterator */
	public LineNumberIterator getLineNumberIterator() {
		return iterator;
	}

	public void changedUpdate(DocumentEvent e) { update(); }
	public void insertUpdate(DocumentEvent e) { update(); }
	public void removeUpdate(DocumentEvent e) { update(); }

	/** Update the line numbers */
	public void update() {
		
		// Each update swaps in a new document; the paragraph-attribute cast below depends on it
		// being a DefaultStyledDocument.
		setDocument(new DefaultStyledDocument());
		// Trailing empty lines count too: "a\nb\n" counts 3 lines, and "" counts 1.
		int lines = text.getText().split("\n", -1).length;

		str.setLength(0);

		// With an iterator, its labels are shown and the text's line count is ignored.
		if (iterator != null) {
			for (int i=0;i<iterator.size();i++) {
				String s = iterator.get(i);
				str.append(s).append("  \n");
			}
		} else {
			for (int i=0;i<lines;i++) {
				// Line 3 becomes "3.  " followed by a newline; the trailing spaces keep the number
				// off the right edge.
				str.append(i+1).append(".  \n");
			}
		}

		setText(str.toString());

		SimpleAttributeSet right = new SimpleAttributeSet();
		StyleConstants.setAlignment(right,StyleConstants.ALIGN_RIGHT);		

		((DefaultStyledDocument)getDocument()).setParagraphAttributes
		(0,str.length(),right,true);

	}

	/** Test the line number component */
	public static void main(String[] args) {
		JFrame frame = new JFrame("test");
		JTextArea ta = new JTextArea();
		JPanel panel = new JPanel();
		panel.setLayout(new BorderLayout());
		panel.add(ta,"Center");
		ta.setText("this is a test\nof the emergency"+
			   "of the emergency"+
			   "of the emergency"+
			   "of the emergency"+
			   "of the emergency"+
			   "of the emergency"+
			   "\nbroadcast system");
		JScrollPane sp = new JScrollPane(panel);
		JPanel p = new JPanel();
		p.setLayout(new BorderLayout());
		p.add(new LineNumberComponent(ta),"Center");
		sp.setRowHeaderView(p);
		frame.getContentPane().add(sp);
		frame.pack();
		frame.setVisible(true);
	}
}
