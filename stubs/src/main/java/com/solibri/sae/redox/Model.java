// Stand-in for the host application's API: a model, the container of entities (a model may hold sub-models).
package com.solibri.sae.redox;

import com.solibri.sai.pmi.IModel;

import java.io.File;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class Model extends Entity implements IModel {

  private final List entities = new ArrayList();
  private String name;
  private File file;

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
    setDisplayName(name);
  }

  /** The file the model was read from. */
  public void setFile(File file) {
    this.file = file;
  }

  public ExternalFile getExternalFile(String kind) {
    return "IFC".equals(kind) && file != null ? new ExternalFile(file) : null;
  }

  /** Adds an entity (or a sub-model) to this model. */
  public void addEntity(Entity e) {
    entities.add(e);
    e.model = this;
  }

  /** The entities of this model and of its sub-models, in the order they were added. */
  private void collect(Class c, EntityFilterInterface filter, List result) {
    for (Iterator it = entities.iterator(); it.hasNext();) {
      Entity e = (Entity) it.next();
      if (c.isInstance(e) && (filter == null || filter.accept(e))) {
        result.add(e);
      }
      if (e instanceof Model) {
        ((Model) e).collect(c, filter, result);
      }
    }
  }

  public Enumeration getEntities(Class c) {
    return getEntities(c, null);
  }

  public Enumeration getEntities(Class c, EntityFilterInterface filter) {
    Vector result = new Vector();
    collect(c, filter, result);
    return result.elements();
  }

  public Entity find(Class c) {
    Enumeration e = getEntities(c);
    return e.hasMoreElements() ? (Entity) e.nextElement() : null;
  }

  public Entity find(int id) {
    for (Enumeration e = getEntities(Entity.class); e.hasMoreElements();) {
      Entity entity = (Entity) e.nextElement();
      if (entity.getId() == id) {
        return entity;
      }
    }
    return null;
  }

  /** Every instance of c, as an array of component type c. */
  public Entity[] findAll(Class c) {
    List result = new ArrayList();
    collect(c, null, result);
    return (Entity[]) result.toArray((Entity[]) Array.newInstance(c, result.size()));
  }
}
