package org.fenlavo.gui;

import java.awt.ComponentOrientation;
import java.awt.Rectangle;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;

/**
 * a replacement for the Swing JTree that installs this package's
 * BasicTreeUI and scrolls according to the component orientation
 */
public class JTree extends javax.swing.JTree {

	public JTree() {
		super();
		// The superclass constructor has already installed the default UI; this replaces it with
		// the package's BasicTreeUI.
		setUI(new BasicTreeUI());
	}
	
	public JTree(Hashtable value) {
		super(value);
		setUI(new BasicTreeUI());
	}

	public JTree(Object[] value) {
		super(value);
		setUI(new BasicTreeUI());
	}

	public JTree(TreeModel newModel) {
		super(newModel);
		setUI(new BasicTreeUI());
	}

	public JTree(TreeNode root) {
		super(root);
		setUI(new BasicTreeUI());
	}

	public JTree(TreeNode root, boolean asksAllowsChildren) {
		super(root,asksAllowsChildren);
		setUI(new BasicTreeUI());
	}

	public JTree(Vector value) {
		super(value);
		setUI(new BasicTreeUI());
	}	
	
	/**
	 * Force the correct scrolling based on whether or not the component
	 * orientation is left-to-right or right-to-left
	 */
	public void scrollRectToVisible(Rectangle aRect) {
		
		// Pins x to the leading edge, so only vertical scrolling follows the rectangle. The
		// caller's Rectangle is modified.
		if (getComponentOrientation().equals
		    (ComponentOrientation.RIGHT_TO_LEFT)) {
			// With a zero width at x = getWidth(), the request targets the right edge.
			aRect.x = getWidth();
			aRect.width = 0;
		} else
			aRect.x = 0;

		super.scrollRectToVisible(aRect);

	}

}
