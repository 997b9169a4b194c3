/*
 * Builds each of the project's Swing components on the event thread and checks its text, sizes,
 * key delivery or painted pixels. The components are line numbering, a dialog that blocks only its
 * owner, an overflowing menu, a quote-mark border, a banded text pane, two kinds of button and an
 * icon. makeFrame gives every test a fresh frame and dispose gets rid of it, while edt carries
 * assertion failures back to the test thread. The pixel checks render a component with paint, then
 * count strong reds with red or sample colours with bands.
 */
package org.fenlavo.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.text.StyleConstants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The Swing components, each built and driven on the event thread (run under Xvfb). */
public class ComponentsTest {

	/**
	 * Created before every test and disposed after it, both on the event thread; tests that need a
	 * shown window add to it, pack it and show it.
	 */
	JFrame frame;
	/**
	 * Bumped by the key spies and the action listeners; JUnit makes a new instance for each test
	 * method, so it starts at 0 in every test.
	 */
	int count;

	/** runs r on the event thread, passing on its failure */
	static void edt(Runnable r) throws Throwable {
		// invokeAndWait wraps whatever r throws, a failed assertion included, in
		// InvocationTargetException; rethrowing the cause reports the real failure. It must be
		// called off the event thread, which invokeAndWait refuses.
		try {
			EventQueue.invokeAndWait(r);
		} catch (InvocationTargetException e) {
			throw e.getCause();
		}
	}

	@Before
	public void makeFrame() throws Throwable {
		edt(new Runnable() {
			public void run() {
				frame = new JFrame();
			}
		});
	}

	@After
	public void dispose() throws Throwable {
		edt(new Runnable() {
			public void run() {
				frame.dispose();
			}
		});
	}

	/**
	 * c needs a non-zero width and height, so callers size or pack it first.
	 */
	static BufferedImage paint(java.awt.Component c) {
		BufferedImage img = new BufferedImage(c.getWidth(), c.getHeight(), BufferedImage.TYPE_INT_RGB);
		Graphics g = img.getGraphics();
		c.paint(g);
		g.dispose();
		return img;
	}

	static int red(BufferedImage img, int x0, int x1) {
		int n = 0;
		for (int x = x0; x < x1; x++)
			for (int y = 0; y < img.getHeight(); y++) {
				Color c = new Color(img.getRGB(x, y));
				// A red mark passes these loose thresholds, while black text and a white
				// background never do.
				if (c.getRed() > 150 && c.getGreen() < 100 && c.getBlue() < 100)
					n++;
			}
		return n;
	}

	@Test
	public void lineNumbersFollowTheText() throws Throwable {
		edt(new Runnable() {
			public void run() {
				JTextArea ta = new JTextArea("a\nb\nc");
				LineNumberComponent ln = new LineNumberComponent(ta);
				assertEquals("1.  \n2.  \n3.  \n", ln.getText());
				ta.append("\nd");
				assertEquals("1.  \n2.  \n3.  \n4.  \n", ln.getText());
				assertEquals(StyleConstants.ALIGN_RIGHT,
						StyleConstants.getAlignment(ln.getStyledDocument().getParagraphElement(0).getAttributes()));

				final List labels = Arrays.asList(new String[] {"i", "ii"});
				ln.setLineNumberIterator(new LineNumberIterator() {
					public int size() { return labels.size(); }
					public String get(int i) { return (String) labels.get(i); }
					public Iterator iterator() { return labels.iterator(); }
				});
				// Appending "x" adds no line, yet the check after it shows the labels now come
				// from the iterator: two of them, though the area holds four lines.
				ta.append("x");
				assertEquals("i  \nii  \n", ln.getText());
			}
		});
	}

	@Test
	public void theDialogBlocksTheOwnerOnlyWhileShown() throws Throwable {
		edt(new Runnable() {
			public void run() {
				JTextField field = new JTextField(10);
				frame.getContentPane().add(field);
				frame.pack();
				frame.setVisible(true);
				ModalNonBlockingDialog dialog = new ModalNonBlockingDialog(frame, "d");
				JTextField dialogField = new JTextField(10);
				dialog.getContentPane().add(dialogField);
				dialog.pack();
				KeyboardFocusManager kfm = KeyboardFocusManager.getCurrentKeyboardFocusManager();
				// Counts each key event that reaches this dispatcher; the count stays 0 for the
				// owner's field while the dialog is shown and rises by one for each key delivered
				// otherwise.
				KeyEventDispatcher spy = new KeyEventDispatcher() {
					public boolean dispatchKeyEvent(KeyEvent e) {
						count++;
						return false;
					}
				};
				KeyEvent key = new KeyEvent(field, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_A, 'a');
				try {
					dialog.setVisible(true);
					assertTrue(frame.getGlassPane() instanceof MyGlassPane);
					assertTrue(frame.getGlassPane().isVisible());
					kfm.addKeyEventDispatcher(spy);
					kfm.dispatchEvent(key);
					assertEquals(0, count);
					// the dialog's own field still gets its keys
					kfm.dispatchEvent(new KeyEvent(dialogField, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_A, 'a'));
					assertEquals(1, count);

					dialog.setVisible(false);
					assertFalse(frame.getGlassPane().isVisible());
					kfm.dispatchEvent(key);
					assertEquals(2, count);

					// dispose unblocks the owner too
					dialog.setVisible(true);
					dialog.dispose();
					assertFalse(frame.getGlassPane().isVisible());
					kfm.dispatchEvent(key);
					assertEquals(3, count);
				} finally {
					// The focus manager is shared by the whole JVM, so the spy is removed even
					// when an assertion fails.
					kfm.removeKeyEventDispatcher(spy);
					dialog.dispose();
				}
			}
		});
	}

	@Test
	public void itemsPastTheScreenGoToMore() throws Throwable {
		edt(new Runnable() {
			public void run() {
				MoreMenu m = new MoreMenu("Menu");
				// With max + 2 items added, max of them stay in the menu and the last two go into
				// a More submenu, so the menu holds max + 1 entries.
				int max = m.maxItems;
				for (int i = 0; i < max + 2; i++)
					m.add(new JMenuItem("item " + i));
				assertEquals(max + 1, m.getItemCount());
				assertEquals("item " + (max - 1), m.getItem(max - 1).getText());
				JMenu more = (JMenu) m.getItem(max);
				assertEquals("More", more.getText());
				assertEquals(2, more.getItemCount());
				assertEquals("item " + max, more.getItem(0).getText());

				// an item put in front pushes the last one down into More
				m.add(new JMenuItem("top"), 0);
				assertEquals(max + 1, m.getItemCount());
				assertEquals("top", m.getItem(0).getText());
				assertEquals(3, more.getItemCount());
				assertEquals("item " + (max - 1), more.getItem(0).getText());
			}
		});
	}

	@Test
	public void quoteMarksAreDrawnInRoomMadeBesideTheText() throws Throwable {
		edt(new Runnable() {
			public void run() {
				JTextField field = new JTextField("test");
				QuoteBorder border = new QuoteBorder(Color.red, "/^", "$/");
				field.setBorder(border);
				// before the field can be drawn only the margin is known
				assertEquals(new Insets(0, 3, 0, 3), border.getBorderInsets(field));

				frame.getContentPane().add(field);
				frame.pack();
				frame.setVisible(true);
				FontMetrics fm = field.getGraphics().getFontMetrics();
				Insets in = field.getInsets();
				// Once the field can be drawn, each inset also counts the width of its own mark,
				// so the left one is 1 + 3 + the width of "/^".
				assertEquals(1 + 3 + fm.stringWidth("/^"), in.left);
				assertEquals(1 + 3 + fm.stringWidth("$/"), in.right);
				BufferedImage img = paint(field);
				// Red shows only in the two inset strips where the marks are drawn; the text
				// between them has none.
				assertTrue(red(img, 0, in.left) > 0);
				assertTrue(red(img, img.getWidth() - in.right, img.getWidth()) > 0);
				assertEquals(0, red(img, in.left, img.getWidth() - in.right));
			}
		});
	}

	/** the band colour (R, G or B) of each line starting at the given offsets */
	static String bands(RecordTextPane p, int[] starts) throws Exception {
		BufferedImage img = paint(p);
		int h = p.getFontMetrics(p.getFont()).getHeight();
		String s = "";
		for (int i = 0; i < starts.length; i++) {
			// Samples 3 pixels in from the right edge, at the vertical middle of each line; any
			// colour other than pure red, green or blue gives "?".
			Color c = new Color(img.getRGB(img.getWidth() - 3, p.modelToView(starts[i]).y + h / 2));
			s += c.equals(Color.red) ? "R" : c.equals(Color.green) ? "G" : c.equals(Color.blue) ? "B" : "?";
		}
		return s;
	}

	@Test(timeout = 60000)
	public void recordsAreBandedInTurn() throws Throwable {
		edt(new Runnable() {
			public void run() {
				try {
					RecordTextPane p = new RecordTextPane(new Color[] {Color.red, Color.green, Color.blue});
					p.setText("one\ntwo\n\nsix\n");
					p.setSize(100, 100);
					// each line is a record, with the blank line after it
					assertEquals("RGB", bands(p, new int[] {0, 4, 9}));

					p.setText("aa\nbb\ncc\ndd\n");
					// Ends 5 and 11 fall on the newlines after bb and dd, so aa and bb form the
					// first record (red) and cc and dd the second (green).
					p.setEnds(new int[] {5, 11});
					assertEquals("RRGG", bands(p, new int[] {0, 3, 6, 9}));
					p.setEnds(new int[0]);
					paint(p);
				} catch (Exception e) {
					// Runnable.run cannot throw the checked exceptions of bands, so they are
					// wrapped here and edt rethrows them.
					throw new RuntimeException(e);
				}
			}
		});
		// text that begins with a newline, painted off the event thread so a hang fails here
		RecordTextPane p = new RecordTextPane(new Color[] {Color.red, Color.green});
		p.setText("\none\n");
		p.setSize(100, 100);
		paint(p);
	}

	void mouse(NormalizedButton b, int id) {
		// The left-button event at (5, 5) goes straight to the button, not through the real mouse
		// or the event queue.
		b.dispatchEvent(new MouseEvent(b, id, 0, MouseEvent.BUTTON1_DOWN_MASK, 5, 5, 1, false, MouseEvent.BUTTON1));
	}

	@Test
	public void aButtonHeldDownRepeatsAfterAFirstClick() throws Throwable {
		final RepeatableButton b[] = new RepeatableButton[1];
		final int seen[] = new int[1];
		edt(new Runnable() {
			public void run() {
				b[0] = new RepeatableButton("test");
				b[0].addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						count++;
					}
				});
				frame.getContentPane().add(b[0]);
				frame.pack();
				frame.setVisible(true);
				mouse(b[0], MouseEvent.MOUSE_ENTERED);
				mouse(b[0], MouseEvent.MOUSE_PRESSED);
			}
		});
		// Held for 500 ms, the first press must not start repeating; the release then gives the
		// single click.
		Thread.sleep(500);
		edt(new Runnable() {
			public void run() {
				// the first press only clicks
				mouse(b[0], MouseEvent.MOUSE_RELEASED);
				assertEquals(1, count);
				mouse(b[0], MouseEvent.MOUSE_PRESSED);
			}
		});
		// The second press, held for 600 ms, must fire at least three more actions, raising count
		// from 1 to 4 or more.
		Thread.sleep(600);
		edt(new Runnable() {
			public void run() {
				assertTrue(count >= 4);
				mouse(b[0], MouseEvent.MOUSE_RELEASED);
				seen[0] = count;
			}
		});
		Thread.sleep(300);
		// 300 ms after the release the count must not have moved, so the repeating stops on
		// release.
		assertEquals(seen[0], count);
	}

	@Test
	public void widthsAreRoundedUpToTheBase() throws Throwable {
		edt(new Runnable() {
			public void run() {
				NormalizedButton b = new NormalizedButton("a rather long label");
				Dimension raw = b.getUI().getPreferredSize(b);
				// The preferred width is rounded up to a multiple of 40: a raw width of 97 gives
				// (97 + 39) / 40 * 40 = 120. The height is left as the UI computes it.
				assertEquals((raw.width + 39) / 40 * 40, b.getPreferredSize().width);
				assertEquals(raw.height, b.getPreferredSize().height);
				b = new NormalizedButton("OK", 7);
				assertEquals(0, b.getMinimumSize().width % 7);

				Dimension d = new Dimension(80, 0);
				b.normalizeWidth(d);
				// With base 7, a width of 80 rounds up to 12 * 7 = 84.
				assertEquals(84, d.width);
				d.width = 0;
				b.normalizeWidth(d);
				// A zero width is raised to one whole base, 7, instead of staying 0.
				assertEquals(7, d.width);
			}
		});
	}

	@Test
	public void iconThiefShowsTheOwnersCurrentIcon() throws Throwable {
		edt(new Runnable() {
			public void run() {
				JLabel label = new JLabel(new ImageIcon(new BufferedImage(16, 24, BufferedImage.TYPE_INT_RGB)));
				IconThief thief = new IconThief(label);
				assertEquals(16, thief.getIconWidth());
				BufferedImage red = new BufferedImage(30, 10, BufferedImage.TYPE_INT_RGB);
				Graphics g = red.getGraphics();
				g.setColor(Color.red);
				g.fillRect(0, 0, 30, 10);
				label.setIcon(new ImageIcon(red));
				// The thief reads the label's icon on each call, so the new 30 x 10 icon shows
				// through without building a new thief.
				assertEquals(30, thief.getIconWidth());
				assertEquals(10, thief.getIconHeight());
				BufferedImage img = new BufferedImage(30, 10, BufferedImage.TYPE_INT_RGB);
				thief.paintIcon(label, img.getGraphics(), 0, 0);
				// All 30 * 10 = 300 pixels come out red, so the painted image is the label's
				// current icon.
				assertEquals(300, red(img, 0, 30));
			}
		});
	}
}
