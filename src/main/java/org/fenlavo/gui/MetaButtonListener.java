package org.fenlavo.gui;

/**
 * Interested in hearing about new meta changes?
 */
public interface MetaButtonListener {
	/**
	 * Called after a popup entry is chosen and the button text has changed.
	 */
	void metaChanged(String meta);
}
