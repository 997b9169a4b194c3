package org.fenlavo.gui;

/**
 * The tree UI that this package's JTree installs; it is Swing's basic tree UI as it stands.
 */
public class BasicTreeUI extends javax.swing.plaf.basic.BasicTreeUI {
}
