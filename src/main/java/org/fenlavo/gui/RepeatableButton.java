/*
 * A button that keeps firing its action while the left mouse button is held on it. A Swing timer
 * calls fireActionPerformed after 200 ms and then every 60 ms; a press starts it, and a release or
 * the pointer leaving stops it. A flag set by the first release after the pointer enters decides
 * whether presses repeat. So the first press after entering acts as one click, and only later
 * presses repeat.
 */
package org.fenlavo.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

public class RepeatableButton extends NormalizedButton
{
	private Timer timer;
	
	/**
	 * Milliseconds before the first repeat and between later repeats.
	 */
	private static final int initialDelay = 200;
	private static final int delay = 60;

	private boolean repeatCondition = false;

	public RepeatableButton()
	{
		super();
		init();
	}

	public RepeatableButton(Action a)
	{
		super(a);
		init();
	}
	
	public RepeatableButton(String s)
	{
		super(s);
		init();
	}
	
	public RepeatableButton(Icon i)
	{
		super(i);
		init();
	}
	
	public RepeatableButton(String s, Icon i)
	{
		super(s,i);
		init();
	}

	public RepeatableButton(int b)
	{
		super(b);
		init();
	}

	public RepeatableButton(Action a, int b)
	{
		super(a,b);
		init();
	}
	
	public RepeatableButton(String s, int b)
	{
		super(s,b);
		init();
	}
	
	public RepeatableButton(Icon i, int b)
	{
		super(i,b);
		init();
	}
	
	public RepeatableButton(String s, Icon i, int b)
	{
		super(s,i,b);
		init();
	}

	private void init()
	{
		timer = new Timer(delay, new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
				// Notifies the button's action listeners once per timer tick.
				fireActionPerformed(e);
			}
		});
		timer.setInitialDelay(initialDelay);

		addMouseListener(new MouseListener() {
			public void mousePressed(MouseEvent e)
			{
				// Disabled buttons and mouse buttons other than the left one never start the
				// timer.
				if (RepeatableButton.this.repeatCondition && 
						SwingUtilities.isLeftMouseButton(e) && e.getComponent().isEnabled()) {
					// Uses restart, not start, so each press waits the full initial delay again.
					timer.restart();
				}
			}

			public void mouseReleased(MouseEvent e)
			{
				// Trace: entering clears the flag, a press starts nothing, and the release sets
				// the flag; the next press starts the timer, and the release after it stops it.
				if (!RepeatableButton.this.repeatCondition)
				{
					RepeatableButton.this.repeatCondition = true;
				} else {
					timer.stop();
				}
			}

			public void mouseClicked(MouseEvent e)
			{}

			public void mouseEntered(MouseEvent e)
			{
				RepeatableButton.this.repeatCondition = false;
			}

			public void mouseExited(MouseEvent e)
			{
				// Leaving stops any repeat at once and clears the flag, so re-entering begins with
				// a single click again.
				timer.stop();
				RepeatableButton.this.repeatCondition = false;
			}
		});
	}

	public static void main(String[] args)
	{
		JFrame frame = new JFrame();
		RepeatableButton rb = new RepeatableButton("test");
		rb.addActionListener(new ActionListener() {
			int i = 0;

			public void actionPerformed(ActionEvent e)
			{
				System.out.println("action! " + i++);
			}
		});
		frame.getContentPane().add(rb);
		frame.pack();
		frame.setVisible(true);
	}
}
