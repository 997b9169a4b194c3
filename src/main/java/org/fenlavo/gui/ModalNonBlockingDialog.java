package org.fenlavo.gui;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/**
 * Get a modal dialog without blocking
 *
 * This depends on a JFrame being passed in, whose
 * GlassPane is used to block its input
 */
public class ModalNonBlockingDialog extends JDialog {

	Window owner;
	MouseListener ml;
	KeyListener kl;
	KeyEventDispatcher ked;

	/**
	 * The owner field is still null when init runs, so this dialog blocks nothing.
	 */
	public ModalNonBlockingDialog() {
		super((Frame)null,false);
		init(owner);
	}

	public ModalNonBlockingDialog(Frame owner) {
		// false makes the dialog non-modal, so show() returns at once; the owner's glass pane
		// stands in for modality.
		super(owner,false);
		init(owner);
	}

	public ModalNonBlockingDialog(Frame owner, String title) {
		super(owner,title,false);
		init(owner);
	}

	public ModalNonBlockingDialog(Dialog owner) {
		super(owner,false);
		init(owner);
	}

	public ModalNonBlockingDialog(Dialog owner, String title) {
		super(owner,title,false);
		init(owner);
	}

	private void init(Window o) {		

		owner = o;

		// we will use the owner's GlassPane for this
		if (owner instanceof JFrame)
			((JFrame)owner).setGlassPane(new MyGlassPane((JFrame)owner));
	
	}

	private void disableOwner() {

		if (owner instanceof JFrame) {

			JFrame jf = (JFrame) owner;
			Component glassPane = jf.getGlassPane();

			// The glass pane needs focus for its key listener to see keys.
			glassPane.requestFocus();
			glassPane.setVisible(true);
			
			ked = new KeyEventDispatcher() {
	
				// Returning true ends dispatch. While this is registered, no component in the
				// application but the dialog gets key events.
				public boolean dispatchKeyEvent(KeyEvent e) {
					if (SwingUtilities.isDescendingFrom(e.getComponent(), ModalNonBlockingDialog.this))
						return false;
					e.consume();
					return true;
				}
	
			};

			KeyboardFocusManager.getCurrentKeyboardFocusManager().
				addKeyEventDispatcher(ked);		
		}

	}

	private void enableOwner() {

		if (owner instanceof JFrame) {

			JFrame jf = (JFrame) owner;
			Component glassPane = jf.getGlassPane();
			// Reverses disableOwner: the glass pane is hidden and key dispatch is restored.
			glassPane.setVisible(false);	
			KeyboardFocusManager.getCurrentKeyboardFocusManager().
				removeKeyEventDispatcher(ked);
			
		}

	}	

	/** Block the owner while showing to get
	 * a real modal appearance
	 */
	public void show() {
		disableOwner();
		super.show();
	}

	/** Be sure setVisible also blocks and unblocks the owner */
	public void setVisible(boolean b) {

		// Hiding unblocks the owner before the dialog goes away; showing blocks it in show(),
		// which super.setVisible(true) calls.
		if (!b)
			enableOwner();

		super.setVisible(b);
	}

	/** Be sure dispose also unblocks the owner */
	public void dispose() {
		enableOwner();
		super.dispose();
	}

	/** Run a test of the modal, non-blocking dialog */
	public static void main(String[] args) {

		final JFrame frame = new JFrame("Testing");
		JButton test = new JButton("test");

		test.addActionListener(new AbstractAction() {

			public void actionPerformed(ActionEvent e) {
				System.err.println("you hit the button");				
				ModalNonBlockingDialog dialog = new ModalNonBlockingDialog(frame,"Avery");
				dialog.getContentPane().add(new JButton("dialog test"));
				dialog.pack();
				dialog.show();
			}

		});

		frame.getContentPane().add(test);
		frame.pack();
		frame.setVisible(true);

		// keep counting to show the main thread is not blocked
		int i = 0;

		while (true) {
			System.err.println(i);
			try {
				Thread.sleep(100);
			} catch (Exception e) { }
			i++;				
		}

	}

}
