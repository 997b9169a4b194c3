package org.fenlavo.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPopupMenu;
import javax.swing.SwingConstants;
import javax.swing.plaf.basic.BasicArrowButton;

/**
 * A small button showing a down arrow that opens its popup menu just below itself.
 */
public class PopupButton extends BasicArrowButton implements ActionListener {

	JPopupMenu popup;

	public PopupButton(JPopupMenu p) {
		super(SwingConstants.SOUTH);
		popup = p;
		addActionListener(this);
	}

	/** The arrow was pressed: show the menu under its left edge */
	public void actionPerformed(ActionEvent e) {
		popup.show(this,0,getHeight());
	}

}
