// Stand-in for the host application's API: a tree table node whose children are built lazily from user objects.
package com.solibri.sae.ui;

import com.solibri.sae.redox.Entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class IObjectTreeTableNode {

  /** Sorts Comparable objects of one class by their order, everything else by its label. */
  public static final Comparator COMPARABLE_COMPARATOR = new Comparator() {
    public int compare(Object a, Object b) {
      if (a instanceof Comparable && b != null && a.getClass() == b.getClass()) {
        return ((Comparable) a).compareTo(b);
      }
      return label(a).compareTo(label(b));
    }
  };

  private final Object userObject;
  private IObjectTreeTableNode parent;
  private List childNodes;

  public IObjectTreeTableNode(Object userObject) {
    this.userObject = userObject;
  }

  public Object getUserObject() {
    return userObject;
  }

  public IObjectTreeTableNode getParent() {
    return parent;
  }

  /** The user objects of the children; called once, when the children are first needed. */
  protected Collection getChildren() {
    return Collections.EMPTY_LIST;
  }

  /** Wraps a child user object into a node. */
  protected IObjectTreeTableNode create(Object childUserObject) {
    return new IObjectTreeTableNode(childUserObject);
  }

  protected Comparator getComparator() {
    return COMPARABLE_COMPARATOR;
  }

  /** The child nodes, built on first use from getChildren(), sorted by getComparator(). */
  public List getChildNodes() {
    if (childNodes == null) {
      List objects = new ArrayList(getChildren());
      Collections.sort(objects, getComparator());
      childNodes = new ArrayList();
      for (int i = 0; i < objects.size(); i++) {
        IObjectTreeTableNode node = create(objects.get(i));
        node.parent = this;
        childNodes.add(node);
      }
    }
    return childNodes;
  }

  public String toString() {
    return label(userObject);
  }

  static String label(Object o) {
    if (o instanceof Entity && ((Entity) o).getDisplayName() != null) {
      return ((Entity) o).getDisplayName();
    }
    return String.valueOf(o);
  }
}
