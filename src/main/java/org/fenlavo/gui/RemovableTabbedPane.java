/*
 * Lets the user tear a tab out into its own frame by dragging it more than 32 pixels in either
 * direction and releasing. The press records the tab, the drag shows a move cursor once past that
 * distance, and the release moves the tab's component into a new frame at the drop point. The
 * former index of each torn-out component is kept in indices, so TabWindowAdapter can put the
 * component back when its frame closes. Tearing a tab out packs the owning window smaller, and the
 * next insertTab grows the window back to at least its earlier size.
 */
package org.fenlavo.gui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Window;
import java.awt.dnd.DragSource;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.HashMap;

import javax.swing.Icon;
import javax.swing.JFrame;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;

public class RemovableTabbedPane extends JTabbedPane implements MouseListener,MouseMotionListener
{
	/**
	 * State of the current press: the tab under the mouse, its index (-1 if none) and the press
	 * point.
	 */
	Component pressedComponent;
	int pressedIndex;
	int startx, starty;
	/**
	 * Maps each torn-out component to the tab index it had, read back by getIndex.
	 */
	HashMap indices;

	MenuBarManager mm = MenuBarManager.getMenuBarManager();

	/**
	 * Window size just before the last tear-off, which insertTab restores as a minimum.
	 */
	Dimension oldSize;

	Window parent;

	/**
	 * Frame most recently created for a torn-out tab.
	 */
	JFrame rippedTabWindow;

	public RemovableTabbedPane()
	{
		addMouseListener(this);
		addMouseMotionListener(this);
		indices = new HashMap();
		rippedTabWindow = null;
	}

	/**
	 * Looks up the top-level ancestor only while none is cached, so a pane that is not yet in a
	 * window is checked again on the next call.
	 */
	private Window getWindow()
	{
		if (parent == null)
		{
			Object p = getTopLevelAncestor();
			if (p instanceof Window)
				parent = (Window)p;
			else
				parent = null;
		}
		return parent;
	}

	/**
	 * Only components recorded by newFrame have an entry; for any other component the unboxing
	 * throws NullPointerException.
	 */
	int getIndex(Component c)
	{
		return ((Integer)indices.get(c)).intValue();
	}
	
	public void insertTab(String title, Icon icon, Component component, String tip, int index)
	{
		super.insertTab(title,icon,component,tip,index);	
	
			/* Grow the window back to at least the size it had before a tab was ripped out */
		 if ((oldSize != null) && (getWindow() != null))
		{
			Dimension curSize = getWindow().getSize();	 
			Dimension newSize = new Dimension(Math.max(oldSize.width,curSize.width), 
				Math.max(oldSize.height,curSize.height));
			getWindow().setSize(newSize);

			getWindow().validate();
		}
	}
	public void mousePressed(MouseEvent e)
	{
		// indexAtLocation gives -1 off the tabs, and then the drag and the release do nothing.
		pressedIndex = indexAtLocation(e.getX(),e.getY());	

		if (pressedIndex >= 0)
			{
				pressedComponent = getComponentAt(pressedIndex);

				startx = e.getX();
				starty = e.getY();
			}
	}

	public void mouseReleased(MouseEvent e)
	{
		// Clears any move cursor that the drag set.
		setCursor(null);
		
		int deltax = e.getX()-startx;
		int deltay = e.getY()-starty;

		int width = 32;
		int height = 32;

		if ((pressedIndex > -1) && ((Math.abs(deltax) > width) || (Math.abs(deltay) > height)))
		{
			Point p = pressedComponent.getLocationOnScreen();
			String title = getTitleAt(pressedIndex);

			// Places the frame where the component would be after moving by the drag distance,
			// raised by 15 pixels. Dragging 100 right and 40 down from (200, 300) gives (300,
			// 325).
			p.setLocation(p.getX()+deltax,p.getY()+deltay-15.0);
			newFrame(pressedComponent,p,title);
		}
	}

	public void mouseDragged(MouseEvent e)
	{
		int deltax = e.getX()-startx;
		int deltay = e.getY()-starty;

		int width = 32;
		int height = 32;

		// Uses the same 32-pixel test as the release, so the cursor shows exactly when letting go
		// would tear the tab out.
		if ((pressedIndex != -1) && ((Math.abs(deltax) > width) || (Math.abs(deltay) > height)))
			setCursor(DragSource.DefaultMoveDrop);
		
	}

	public void mouseClicked(MouseEvent e)
		{}
	public void mouseEntered(MouseEvent e)
		{}
	public void mouseExited(MouseEvent e)
		{}
	public void mouseMoved(MouseEvent e)
		{}

	public void stateChanged(ChangeEvent e)
		{}
	
	/**
	 * The pane's size is read before removal so that the new frame matches it. The index is stored
	 * before remove, because indexOfComponent returns -1 once the component is gone.
	 */
	private void newFrame(Component c,Point p,String title)
	{
		if (getWindow() != null)
			oldSize = getWindow().getSize();

		rippedTabWindow = new JFrame(title);
		Dimension size = getSize();
		indices.put(c,new Integer(indexOfComponent(c)));
		remove(c);
		validate();

		// Shrinks the window to fit the pane without the removed tab.
		if (getWindow() !=null)
			getWindow().pack();

		rippedTabWindow.getContentPane().setLayout(new BorderLayout());
		rippedTabWindow.getContentPane().add(c,BorderLayout.CENTER);

		rippedTabWindow.setLocation(p.x,p.y);
		rippedTabWindow.addWindowListener(new TabWindowAdapter(this,c,title));

		// setBounds replaces the earlier setLocation, placing and sizing the frame in one call.
		rippedTabWindow.setBounds(p.x,p.y,size.width,size.height);
		c.setVisible(true);
		rippedTabWindow.setVisible(true);
	}

	/**
	 * Every removal from this pane, including the one in newFrame, passes through here.
	 */
	public void remove(Component component)
	{
		// Disposing the frame puts its tab back, through TabWindowAdapter.
		if (rippedTabWindow != null)
			rippedTabWindow.dispose();
		super.remove(component);
	}
}
