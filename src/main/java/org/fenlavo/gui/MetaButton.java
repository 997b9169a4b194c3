package org.fenlavo.gui;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * A Combination button-combo box used for applying
 * meta information to existing tags and the like.
 */
public class MetaButton extends JComponent implements ActionListener {

	JButton button;
	PopupButton combo;
	String name;	
	List listeners = new ArrayList();

	/** Create a metabutton from the given text n and from the 
	 * list of meta info l
	 */
	public MetaButton(String n, List l) {
		
		// The name is the prefix for the button text and for every notification.
		name = n;		
		JPopupMenu p = new JPopupMenu();
		button = new JButton(n);		
		// Else the action command follows the text, which already ends with the entry's suffix.
		button.setActionCommand(n);
		combo = new PopupButton(p);

		JMenuItem mi = new JMenuItem("<none>");
		mi.addActionListener(this);
		mi.setActionCommand("");
		p.add(mi);

		for (Iterator i=l.iterator();i.hasNext();) {
			// Entries must be Strings. "Avery" sends ".Avery", so the button reads
			// "MetaButton.Avery".
			String r = (String) i.next();
			mi = new JMenuItem(r);
			mi.setActionCommand("."+r);
			mi.addActionListener(this);
			p.add(mi);
		}		

		// The component keeps the button's colour; the children clear theirs, so button and arrow
		// show the parent's colour.
		setBackground(button.getBackground());
		button.setBackground(null);
		combo.setBackground(null);

		setLayout(new BorderLayout());
		add(button,BorderLayout.CENTER);
		add(combo,BorderLayout.EAST);

	}

	/** Set the meta field */
	public void setMeta(String s) {

		// Only changes the text; listeners are not told. A null or empty s shows the name alone.
		if (s != null && s.length() > 0)
			button.setText(name+"."+s);
		else
			button.setText(name);

	}

	/** Get the actual button */
	public JButton getButton() {
		return button;
	}

	/** Add a meta button listener */
	public void addMetaButtonListener(MetaButtonListener l) {
		listeners.add(l);
	}

	/** Remove a meta button listener */
	public void removeMetaButtonListener(MetaButtonListener l) {
                listeners.remove(l);
        }
		
	/** One of the menu items has been activated */
	public void actionPerformed(ActionEvent e) {
		// The text is set before any listener is called; listeners run in the order they were
		// added.
		button.setText(name+e.getActionCommand());		
		for (Iterator i=listeners.iterator();i.hasNext();)
			((MetaButtonListener)i.next()).metaChanged
				(button.getActionCommand()+e.getActionCommand());
	}

	/** Test the metabutton */
	public static void main(String[] argv) {

		JFrame frame = new JFrame();
		List l = new ArrayList();
		l.add("Avery");
		l.add("Blake");
		l.add("Casey");

		frame.getContentPane().setLayout(new GridLayout(5,1));
		frame.getContentPane().add(new JButton("test1                   "));
		frame.getContentPane().add(new JButton("test2"));
		frame.getContentPane().add(new MetaButton("MetaButton",l));
		frame.getContentPane().add(new JButton("test3"));
		frame.getContentPane().add(new JButton("test4"));

		frame.pack();
		frame.setVisible(true);

	}

}
