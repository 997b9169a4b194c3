package org.fenlavo.wordfreak;

import java.awt.Color;
import java.awt.EventQueue;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

import javax.swing.JFrame;
import javax.swing.JScrollPane;

import org.fenlavo.gui.LineNumberComponent;
import org.fenlavo.gui.RecordTextPane;
import org.fenlavo.gui.RemovableTabbedPane;

/**
 * The WordFreak main window: one tab per file named on the command line, showing its text with
 * line numbers. Closing the window ends the program.
 */
public class wordfreak extends JFrame
{
	/**
	 * A file that cannot be read is reported on standard error and gets no tab.
	 */
	public wordfreak(String[] args)
	{
		super("WordFreak");
		setDefaultCloseOperation(EXIT_ON_CLOSE);

		RemovableTabbedPane tabs = new RemovableTabbedPane();
		getContentPane().add(tabs);

		for (int i = 0; i < args.length; i++)
		{
			File file = new File(args[i]);
			StringBuffer text = new StringBuffer();
			try
			{
				char[] buf = new char[4096];
				FileReader in = new FileReader(file);
				for (int n = in.read(buf); n != -1; n = in.read(buf))
					text.append(buf, 0, n);
				in.close();
			}
			catch (IOException e)
			{
				System.err.println("Can't read " + file + ": " + e);
				continue;
			}

			// Alternate bands mark the records (lines) of the text.
			RecordTextPane pane = new RecordTextPane(new Color[] {new Color(225,225,225), Color.white});
			pane.setText(text.toString());
			pane.setCaretPosition(0);
			JScrollPane sp = new JScrollPane(pane);
			sp.setRowHeaderView(new LineNumberComponent(pane));
			tabs.addTab(file.getName(), sp);
		}

		setSize(640, 480);
		setVisible(true);
	}

	public static void main(final String[] args)
	{
		EventQueue.invokeLater(new Runnable() {
			public void run()
			{
				new wordfreak(args);
			}
		});
	}
}
