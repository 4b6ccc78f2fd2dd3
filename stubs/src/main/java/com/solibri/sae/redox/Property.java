// Stand-in for the host application's API: a property value of an entity, either set or computed on demand.
package com.solibri.sae.redox;

public class Property {

  /** Status of a property without a value. */
  public static final int NO_VALUE = 0;
  /** Status of a value set explicitly (by the user or from the model file). */
  public static final int USER = 1;
  /** Status of a value computed by the calculator. */
  public static final int CALCULATED = 3;

  protected final Entity owner;
  private Object value;
  private int status = NO_VALUE;

  public Property(Entity owner) {
    this.owner = owner;
  }

  /**
   * The value; without one, the calculator (if any) computes it and it is kept with status 3.
   * The calculator runs outside the lock, so calculators may read other properties (re-entrant).
   */
  public Object getValue() {
    synchronized (this) {
      if (status != NO_VALUE) {
        return value;
      }
    }
    Object v = calculate();
    synchronized (this) {
      if (status == NO_VALUE && v != null) {
        value = v;
        status = CALCULATED;
      }
      return value;
    }
  }

  /** Sets a value: with userValue true it is kept until removeValue(), else it counts as calculated. */
  public synchronized void setValue(Object value, boolean userValue) {
    this.value = value;
    status = userValue ? USER : CALCULATED;
  }

  public synchronized int getStatus() {
    return status;
  }

  /** Drops the value, so the next read computes it again. */
  public synchronized void removeValue() {
    value = null;
    status = NO_VALUE;
  }

  /** The computed value, or null when there is no calculator. */
  protected Object calculate() {
    return null;
  }
}
