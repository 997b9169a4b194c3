package org.fenlavo.gui;

import java.awt.Cursor;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JFrame;
import javax.swing.JPanel;

/**
 * A glass pane that captures all input
 */
class MyGlassPane extends JPanel {

	JFrame frame;

	public MyGlassPane(JFrame f) {			

		frame = f;
		// Transparent, so the frame stays visible under the pane.
		setOpaque(false);
		setEnabled(true);			

		// we need to grab all the input and just beep
		addKeyListener(new KeyAdapter() {
			// Keys reach this listener only while the pane holds focus.
			public void keyPressed(KeyEvent e) {	
				frame.getToolkit().beep();
				e.consume();
			}		
		});
			
		// Having a mouse listener makes the pane take mouse events, so components underneath get
		// none.
		addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) { 
				frame.getToolkit().beep();
			}
		});		

		super.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

	}

}
