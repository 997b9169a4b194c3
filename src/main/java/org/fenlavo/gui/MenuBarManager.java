package org.fenlavo.gui;

/**
 * Keeps the one menu bar manager of the program; every caller shares the instance that
 * getMenuBarManager returns.
 */
public class MenuBarManager
{
	private static MenuBarManager mm;

	private MenuBarManager()
	{
	}

	public static MenuBarManager getMenuBarManager()
	{
		if (mm == null) mm = new MenuBarManager();
		return mm;
	}
}
