/*
 * Builds a MetaButton with two entries on the Swing event thread, opens its popup and clicks
 * items. It checks the text the button shows and the strings its listener is sent. Both the action
 * command and the button's name are tried as the prefix of that string. The frame is built and
 * shown in one event-thread call and probed in a later one. A finally block disposes the frame
 * even when an assertion fails.
 */
package org.fenlavo.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.EventQueue;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JMenuItem;

import org.junit.Test;

public class MetaButtonTest {

	JFrame frame;
	MetaButton mb;
	/**
	 * Both listeners append to this one list, so the final check sees every event from both
	 * buttons in the order they came.
	 */
	List metas = new ArrayList();

	@Test
	public void choosingAnEntrySetsTheTextAndTellsTheListener() throws Exception {
		EventQueue.invokeAndWait(new Runnable() {
			public void run() {
				mb = new MetaButton("MetaButton", Arrays.asList(new String[] {"Avery", "Blake"}));
				// With an action command set, the listener's string starts with "tag" rather than
				// the button's name, while the button text still starts with the name.
				mb.getButton().setActionCommand("tag");
				mb.addMetaButtonListener(new MetaButtonListener() {
					public void metaChanged(String meta) {
						metas.add(meta);
					}
				});
				frame = new JFrame();
				frame.getContentPane().add(mb);
				frame.pack();
				frame.setVisible(true);
			}
		});
		try {
			EventQueue.invokeAndWait(new Runnable() {
				public void run() {
					// Clicking the combo part is what opens the popup that holds the entry items.
					mb.combo.doClick();
					assertTrue(mb.combo.popup.isVisible());
					((JMenuItem) mb.combo.popup.getComponent(2)).doClick();
					// Item 2 was clicked: item 0 sends the bare name and items from 1 on follow
					// the list, so 2 picks Blake.
					assertEquals("MetaButton.Blake", mb.getButton().getText());
					assertEquals(Arrays.asList(new String[] {"tag.Blake"}), metas);

					// without an action command of its own the button sends its name
					MetaButton plain = new MetaButton("Plain", Arrays.asList(new String[] {"Avery"}));
					plain.addMetaButtonListener(new MetaButtonListener() {
						public void metaChanged(String meta) {
							metas.add(meta);
						}
					});
					((JMenuItem) plain.combo.popup.getComponent(1)).doClick();
					((JMenuItem) plain.combo.popup.getComponent(0)).doClick();
					// Item 1 then item 0 give "Plain.Avery" and then just "Plain", after the
					// earlier "tag.Blake".
					assertEquals(Arrays.asList(new String[] {"tag.Blake", "Plain.Avery", "Plain"}), metas);
				}
			});
		} finally {
			EventQueue.invokeAndWait(new Runnable() {
				public void run() {
					frame.dispose();
				}
			});
		}
	}
}
