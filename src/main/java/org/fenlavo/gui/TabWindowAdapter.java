/*
 * Returns a torn-out tab's component to its RemovableTabbedPane when the frame holding it closes
 * or is minimized, putting it back at its former index and selecting it.
 */
package org.fenlavo.gui;

import java.awt.Component;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class TabWindowAdapter extends WindowAdapter
{
	RemovableTabbedPane parent;
	Component component;
	String title;

	public TabWindowAdapter(RemovableTabbedPane p,Component c,String t)
	{
		parent = p;
		component = c;
		title = t;			
	}

	/**
	 * The frame is disposed once its tab is back, without telling this adapter again.
	 */
	public void windowClosing(WindowEvent e)
	{
		e.getWindow().removeWindowListener(this);
		windowClosed(e);
		e.getWindow().dispose();
	}
	/**
	 * The adapter is still attached here, so the windowClosed event that follows the dispose puts
	 * the tab back.
	 */
	public void windowIconified(WindowEvent e)
		{e.getWindow().dispose();}
	public void windowClosed(WindowEvent e)
	{
		int index = parent.getIndex(component);	

		// Clamps to the end, since insertTab rejects an index past the tab count; old index 3 with
		// two tabs left is reinserted at 2.
		if (index > parent.getTabCount())
			index = parent.getTabCount();
		
		parent.insertTab(title,null,component,null,index);
		parent.setSelectedComponent(component);	
	}
}
