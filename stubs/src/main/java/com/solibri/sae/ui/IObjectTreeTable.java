// Stand-in for the host application's API: a SwingX tree table of IObjectTreeTableNodes.
package com.solibri.sae.ui;

import javax.swing.tree.TreeCellRenderer;

import org.jdesktop.swingx.JXTreeTable;

public class IObjectTreeTable extends JXTreeTable {

  public IObjectTreeTable() {
    super(new IObjectTreeTableModel());
  }

  public void setObjectTreeCellRenderer(TreeCellRenderer renderer) {
    setTreeCellRenderer(renderer);
  }

  /** Column 0 gives the row's IObjectTreeTableNode. */
  public Object getValueAt(int row, int column) {
    if (column == 0) {
      return getPathForRow(row).getLastPathComponent();
    }
    return super.getValueAt(row, column);
  }
}
