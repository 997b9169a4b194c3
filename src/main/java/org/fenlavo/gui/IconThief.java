package org.fenlavo.gui;

import java.awt.Component;
import java.awt.Graphics;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javax.swing.Icon;

/**
 * An Icon that "steals" from another object's "getIcon" method,
 * for any object that returns Icons via the getIcon() method.
 */
public class IconThief implements Icon {

	/**
	 * Holds the object whose no-argument public getIcon() supplies every icon call; the method is
	 * looked up once in the constructor.
	 */
	Object component;
	Class cc;
	Method getIcon;
	Class[] argTypes = new Class[0];
	static final String GETICON = "getIcon";
	
	/** Construct a new IconThief that will steal an icon from component c */
	public IconThief(Object c) {
		
		component = c;

		cc = c.getClass();
		try {
			// getMethod finds only public methods, inherited ones included; if there is none the
			// whole JVM exits.
			getIcon = cc.getMethod(GETICON,argTypes);
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
			System.exit(1);
		}
	}

	/** Steal the icon right now if you like */
	public Icon stealTheIcon() {
		
		try {
			// A null argument array invokes the no-arg method; a result that isn't an Icon throws
			// ClassCastException.
			return (Icon) getIcon.invoke(component, null);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
			System.err.println("Unable to steal the icon");
			return null;
		} catch (InvocationTargetException e) {
			e.printStackTrace();
			System.err.println("Unable to steal the icon");
			return null;
		}

	}

	/** Steal and draw the icon */
	public void paintIcon(Component c, Graphics g, int x, int y) {
		// Each paint and size call asks the component again, so a changed icon shows up at once.
		stealTheIcon().paintIcon(c,g,x,y);
	}

	/** Return the width of the stolen icon */
	public int getIconWidth() {
		return stealTheIcon().getIconWidth();		
	}

	/** Return the height of the stolen icon */
	public int getIconHeight() {
		return stealTheIcon().getIconHeight();
	}

}
