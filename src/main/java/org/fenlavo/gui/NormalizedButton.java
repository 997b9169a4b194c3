/*
 * Widens a Swing button so its preferred, minimum and maximum widths are rounded up to a multiple
 * of base, which defaults to 40 pixels. Each size getter takes the superclass size and passes it
 * through normalizeWidth, which edits that Dimension in place. The text-only constructor also
 * installs a Metal look-and-feel UI shared by all such buttons.
 */
package org.fenlavo.gui;

import java.awt.Dimension;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.LookAndFeel;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.metal.MetalLookAndFeel;

/**
 * A special button whose width is always a multiple of a set base
 * (nice looking buttons, wow).
 */
public class NormalizedButton extends JButton {

	int base;
	static final int default_base = 40;
	static LookAndFeel metal = new MetalLookAndFeel();
	/**
	 * Built once at class load from the Metal defaults for a plain JButton.
	 */
	static ComponentUI ui = metal.getDefaults().getUI(new JButton());

	public NormalizedButton() {
		base = default_base;
	}

	public NormalizedButton(Action a) {
		super(a);
		base = default_base;
	}

	public NormalizedButton(String s) {
		super(s);		
		base = default_base;
		setUI(ui);
	}

	public NormalizedButton(Icon i) {
		super(i);
		base = default_base;
	}

	public NormalizedButton(String s, Icon i) {
		super(s,i);
		base = default_base;
	}

	public NormalizedButton(int b) {
		super();
		base = b;
	}

	public NormalizedButton(Action a, int b) {
		super(a);
		base = b;
	}

	public NormalizedButton(String s, int b) {
		super(s);
		base = b;
	}

	public NormalizedButton(Icon i, int b) {
		super(i);
		base = b;
	}

	public NormalizedButton(String s, Icon i, int b) {
		super(s,i);
		base = b;
	}

	public void normalizeWidth(Dimension d) {

		// Rounds up: width 95 with base 40 gives 2.375, so 3 bases and 120; width 80 stays 80;
		// width 0 becomes one base, 40.
		double multiple = (double) d.width / base;
		if (multiple > (int)multiple) 
			multiple = (int) multiple + 1;
		if (multiple < 0.001)
			multiple = 1;
		d.width = (int) multiple * base;

	}

	public void normalizeHeight(Dimension d) {

		// Same rounding as normalizeWidth, applied to the height.
		double multiple = (double) d.height / base;
		if (multiple > (int)multiple)
			multiple = (int) multiple + 1;
		if (multiple < 0.001)
			multiple = 1;
		d.height = (int) multiple * base;

	}

	/** Set the preferred size to be a multiple */
	public Dimension getPreferredSize() {		
		Dimension d = super.getPreferredSize();
		// Height is left as the superclass computed it.
		normalizeWidth(d);
		return d;
	}
	
	/** Set the minimum size to be a multiple */
	public Dimension getMinimumSize() {
		Dimension d = super.getMinimumSize();
		normalizeWidth(d);
		return d;
	}
	
	/** Set the maximum size to be a multiple */
	public Dimension getMaximumSize() {
		Dimension d = super.getMaximumSize();
		normalizeWidth(d);
		return d;
	}
	
}
