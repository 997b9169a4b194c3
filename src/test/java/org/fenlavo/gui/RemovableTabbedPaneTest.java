/*
 * Tears a tab out of a RemovableTabbedPane by calling its mouse handlers directly with made-up
 * press and release events. It then checks that the tab sits in its own window and returns to its
 * old index when that window closes. It also checks what happens when the other tab is removed
 * while the tab is still out.
 */
package org.fenlavo.gui;

import static org.junit.Assert.assertEquals;

import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.JLabel;

import org.junit.Test;

public class RemovableTabbedPaneTest {

	JFrame frame;
	RemovableTabbedPane tabs;

	MouseEvent mouse(int id, int x, int y) {
		// The source is the pane, with time 0, no modifiers, one click, no popup trigger and the
		// left button.
		return new MouseEvent(tabs, id, 0, 0, x, y, 1, false, MouseEvent.BUTTON1);
	}

	@Test
	public void aTabDraggedOutComesBackWhenItsFrameCloses() throws Exception {
		EventQueue.invokeAndWait(new Runnable() {
			public void run() {
				tabs = new RemovableTabbedPane();
				tabs.addTab("one", new JLabel("1"));
				tabs.addTab("two", new JLabel("2"));
				tabs.setSelectedIndex(1);
				frame = new JFrame();
				frame.getContentPane().add(tabs);
				frame.setSize(300, 200);
				frame.setVisible(true);
			}
		});
		try {
			EventQueue.invokeAndWait(new Runnable() {
				public void run() {
					Rectangle r = tabs.getBoundsAt(1);
					// The centre of tab "two", so the press lands on that tab.
					int x = r.x + r.width / 2, y = r.y + r.height / 2;
					tabs.mousePressed(mouse(MouseEvent.MOUSE_PRESSED, x, y));
					// Releasing 100 right and 60 down, away from the tab strip, moves the tab out
					// into its own window.
					tabs.mouseReleased(mouse(MouseEvent.MOUSE_RELEASED, x + 100, y + 60));
					assertEquals(1, tabs.getTabCount());
					assertEquals("two", tabs.rippedTabWindow.getTitle());
					assertEquals(true, tabs.rippedTabWindow.isVisible());

					// Closing the window puts the tab back at index 1 and selects it again.
					tabs.rippedTabWindow.dispatchEvent(new WindowEvent(tabs.rippedTabWindow, WindowEvent.WINDOW_CLOSING));
					assertEquals(2, tabs.getTabCount());
					assertEquals("two", tabs.getTitleAt(1));
					assertEquals(1, tabs.getSelectedIndex());

					// rip it out again, then remove the other tab
					tabs.mousePressed(mouse(MouseEvent.MOUSE_PRESSED, x, y));
					tabs.mouseReleased(mouse(MouseEvent.MOUSE_RELEASED, x + 100, y + 60));
					// Tab "two" is out again, so removing "one" leaves the pane empty for now.
					tabs.remove(tabs.getComponentAt(0));
				}
			});
			// A separate event-thread call, so events posted by the removal have run before these
			// checks. Tab "two" is then expected back as the only tab.
			EventQueue.invokeAndWait(new Runnable() {
				public void run() {
					assertEquals(1, tabs.getTabCount());
					assertEquals("two", tabs.getTitleAt(0));
				}
			});
		} finally {
			EventQueue.invokeAndWait(new Runnable() {
				public void run() {
					// The window may not exist if the test failed early.
					if (tabs.rippedTabWindow != null) tabs.rippedTabWindow.dispose();
					frame.dispose();
				}
			});
		}
	}
}
