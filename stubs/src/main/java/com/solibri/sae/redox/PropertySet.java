// Stand-in for the host application's API: a named set of properties, stored on an entity as an extension property.
package com.solibri.sae.redox;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class PropertySet {

  private final Entity owner;
  private final Map properties = new LinkedHashMap();

  public PropertySet(Entity owner) {
    this.owner = owner;
  }

  public Property getProperty(String name) {
    return (Property) properties.get(name);
  }

  public void addProperty(String name, Property property) {
    properties.put(name, property);
  }

  public Iterator getProperties() {
    return properties.values().iterator();
  }

  /** Sets the value of the named property (created of propertyClass if missing); userValue as in Property.setValue. */
  public void setValue(String name, Class propertyClass, Object value, boolean userValue) {
    Property p = getProperty(name);
    if (p == null) {
      p = propertyClass == DoubleProperty.class ? new DoubleProperty(owner, 0.0, 0) : new ObjectProperty(owner);
      addProperty(name, p);
    }
    p.setValue(value, userValue);
  }
}
