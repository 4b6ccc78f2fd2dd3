// Stand-in for the host application's API: the value of an attribute of a building object (area, name, ...).
package com.solibri.sae.solibri.construction;

public class Value {

  private Object value;

  public Value(Object value) {
    this.value = value;
  }

  public Object getValue() {
    return value;
  }

  public void setValue(Object value) {
    this.value = value;
  }

  public String getStringValue() {
    return value == null ? null : value.toString();
  }

  public double getDoubleValue() {
    return value == null ? 0.0 : ((Number) value).doubleValue();
  }

  public int getIntValue() {
    return value == null ? 0 : ((Number) value).intValue();
  }

  public boolean getBooleanValue() {
    return Boolean.TRUE.equals(value);
  }
}
