// Stand-in for the host application's API: a tree table node without children.
package com.solibri.sae.ui;

public class IObjectTreeTableLeafNode extends IObjectTreeTableNode {

  public IObjectTreeTableLeafNode(Object userObject) {
    super(userObject);
  }
}
