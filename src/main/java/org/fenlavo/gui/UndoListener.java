package org.fenlavo.gui;

/**
 * Told when an undo or a redo has been carried out.
 */
public interface UndoListener
{
	/**
	 * Invoked when an undo event occurs.
	 */
    	public void undoPerformed();

    	public void redoPerformed();
}
