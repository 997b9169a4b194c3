/*
 * Extends a tree model with table columns, so each tree node supplies a value, type and
 * editability for each column index.
 */
package org.fenlavo.gui;

import javax.swing.tree.TreeModel;

public interface TreeTableModel extends TreeModel
{
	public int getColumnCount();

	public String getColumnName(int column);
	
	public Class getColumnClass(int column);

	public Object getValueAt(Object o,int column);

	public boolean isCellEditable(Object o,int column);

	public void setValueAt(Object aValue,Object o,int column);
}
