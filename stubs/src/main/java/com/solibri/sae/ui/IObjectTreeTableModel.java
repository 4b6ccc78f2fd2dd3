// Stand-in for the host application's API: a SwingX tree table model over IObjectTreeTableNodes.
package com.solibri.sae.ui;

import org.jdesktop.swingx.treetable.AbstractTreeTableModel;

public class IObjectTreeTableModel extends AbstractTreeTableModel {

  /** Column class of the hierarchical column. */
  public static final Class TREE_COLUMN_CLASS = IObjectTreeTableNode.class;

  public IObjectTreeTableModel() {
    super(new IObjectTreeTableNode(""));
  }

  public void setRoot(IObjectTreeTableNode root) {
    this.root = root;
    modelSupport.fireNewRoot();
  }

  public int getColumnCount() {
    return 1;
  }

  public String getColumnName(int column) {
    return "Name";
  }

  public Class getColumnClass(int column) {
    return column == 0 ? TREE_COLUMN_CLASS : Object.class;
  }

  /** Column 0 holds the node itself. */
  public Object getValueAt(Object node, int column) {
    return column == 0 ? node : null;
  }

  public Object getChild(Object parent, int index) {
    return ((IObjectTreeTableNode) parent).getChildNodes().get(index);
  }

  public int getChildCount(Object parent) {
    return ((IObjectTreeTableNode) parent).getChildNodes().size();
  }

  public int getIndexOfChild(Object parent, Object child) {
    return ((IObjectTreeTableNode) parent).getChildNodes().indexOf(child);
  }

  public boolean isLeaf(Object node) {
    return node instanceof IObjectTreeTableLeafNode;
  }
}
