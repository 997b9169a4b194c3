package org.fenlavo.gui;

import java.awt.Component;
import java.awt.Toolkit;

import javax.swing.Action;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

/**
 * A menu that, if the items would go off the screen,
 * creates a "more" submenu for handling additional items.
 */
public class MoreMenu extends JMenu {
	
	MoreMenu more = null;
	int maxItems;

	/** Create a new MoreMenu system */
	public MoreMenu(String nm) {

		super(nm);

		// FIXME: ASSUMES EVERY MENU ITEM HAS THE
		// SAME HEIGHT (WHICH IS NATURALLY A PRETTY
		// BAD ASSUMPTION)
		JMenuItem getHeightMenu = new JMenuItem("Temporary");
		int menuItemHeight = getHeightMenu.getPreferredSize().height;
		int screenHeight = Toolkit.getDefaultToolkit().getScreenSize().height;
		// Leaves room for about five rows of chrome. With a 1080-pixel screen and 21-pixel items,
		// 1080/21 = 51, so maxItems = 46.
		maxItems = screenHeight / menuItemHeight - 5;

	}

	public void checkMore(int size) {

		// The "More" menu is made once and appended with super.add, so it isn't redirected. It
		// sits after the first maxItems entries.
		if (more == null && size > maxItems) {
			// The submenu is itself a MoreMenu, so it overflows into its own "More" menu.
			more = new MoreMenu("More");
			super.add(more);
		}

	}

	/** Add an Action */
	public JMenuItem add(Action a) {

		checkMore(getItemCount()+1);
		
		// Once maxItems entries are in this menu, every later add goes to the submenu.
		if (getItemCount() < maxItems)
			return super.add(a);
		else
			return more.add(a);

	}

	/** Add a component */
	public Component add(Component c) {

		checkMore(getItemCount()+1);
		
		if (getItemCount() < maxItems)
			return super.add(c);
		else
			return more.add(c);

	}

	/**  Add a component at a specific index */
	public Component add(Component c, int index) {

		checkMore(getItemCount()+1);
		
		if (index < maxItems) {
			
			// move the last visible item into the more menu
			// to make room for the new one
			if (more != null) {
				// Pushes the last regular item to the top of "More", so this menu's item count
				// stays the same.
				JMenuItem mi = super.getItem(maxItems-1);
				remove(mi);
				more.add(mi,0);
			}

			return super.add(c,index);

		} else
			return more.add(c,index-maxItems);

	}

	/** Add this menu item */
	public JMenuItem add(JMenuItem menuItem) {

		checkMore(getItemCount()+1);
		
		if (getItemCount() < maxItems)
			return super.add(menuItem);
		else
			return more.add(menuItem);

	}

	/** Add this string as a menu item */
	public JMenuItem add(String s) {

		checkMore(getItemCount()+1);
		
		if (getItemCount() < maxItems)
			return super.add(s);
		else
			return more.add(s);

	}

	/** Add a new separator */
	public void addSeparator() {

		checkMore(getItemCount()+1);
		

		if (getItemCount() < maxItems)
			super.addSeparator();
		else
			more.addSeparator();

	}

	/** Test the MoreMenu system */
	public static void main(String[] args) {

		JFrame frame = new JFrame("test");
		JMenuBar mb = new JMenuBar();
		JMenu menu = new MoreMenu("Menu");
		
		for (int i=0;i<100;i++)
			menu.add(new JMenuItem("Menu Item "+i));

		mb.add(menu);
		frame.setJMenuBar(mb);
		frame.setVisible(true);

	}

}
