// Stand-in for the host application's API: a model object with an id, extension properties and containment.
package com.solibri.sae.redox;

import com.solibri.sae.solibri.construction.SModel;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

public class Entity {

  /** Orders entities by id, the order of getRelated results. */
  private static final Comparator BY_ID = new Comparator() {
    public int compare(Object a, Object b) {
      return Integer.compare(((Entity) a).getId(), ((Entity) b).getId());
    }
  };

  private static int lastId;

  private final int id;
  private final Map extensionProperties = new HashMap();
  private final List contained = new ArrayList();
  private Entity container;
  private String displayName;
  Model model;

  public Entity() {
    synchronized (Entity.class) {
      id = ++lastId;
    }
  }

  /** Unique over all entities created in this run, so also within the product model. */
  public int getId() {
    return id;
  }

  public String getDisplayName() {
    return displayName;
  }

  public void setDisplayName(String displayName) {
    this.displayName = displayName;
  }

  public boolean isDeleted() {
    return false;
  }

  /** The sub-model (SModel) this entity was read into, or null. */
  public SModel getModel() {
    return model instanceof SModel ? (SModel) model : null;
  }

  public Object getExtensionProperty(String name) {
    return extensionProperties.get(name);
  }

  public void addExtensionProperty(String name, Object value) {
    extensionProperties.put(name, value);
  }

  /** The value of the property propName of the extension property set psetName, or null. */
  public Object getPropertyValue(String psetName, String propName) {
    Object pset = getExtensionProperty(psetName);
    if (pset instanceof PropertySet) {
      Property p = ((PropertySet) pset).getProperty(propName);
      if (p != null) {
        return p.getValue();
      }
    }
    return null;
  }

  /** Makes this entity the container of child (the containment relation of the model file). */
  public void addContained(Entity child) {
    contained.add(child);
    child.container = this;
  }

  public SortedSet getRelated(Class relation, Class target) {
    return getRelated(relation, true, target, 1);
  }

  public SortedSet getRelated(Class relation, boolean forward, Class target) {
    return getRelated(relation, forward, target, 1);
  }

  /**
   * Containment (the only relation there is): forward gives the entities this one contains,
   * backward the ones containing it, up to maxDepth levels, keeping the instances of target.
   * A new set sorted by id.
   */
  public SortedSet getRelated(Class relation, boolean forward, Class target, int maxDepth) {
    TreeSet result = new TreeSet(BY_ID);
    if (forward) {
      addContained(target, maxDepth, result);
    } else {
      Entity e = container;
      for (int depth = 1; e != null && depth <= maxDepth; depth++, e = e.container) {
        if (target.isInstance(e)) {
          result.add(e);
        }
      }
    }
    return result;
  }

  private void addContained(Class target, int depth, SortedSet result) {
    if (depth <= 0) {
      return;
    }
    for (Iterator it = contained.iterator(); it.hasNext();) {
      Entity child = (Entity) it.next();
      if (target.isInstance(child)) {
        result.add(child);
      }
      child.addContained(target, depth - 1, result);
    }
  }
}
