// Stand-in for the host application's API: the tree cell renderer for model items (shows the node's text).
package com.solibri.sae.solibri.construction.ui;

import javax.swing.tree.DefaultTreeCellRenderer;

public class ItemTreeCellRenderer extends DefaultTreeCellRenderer {
}
