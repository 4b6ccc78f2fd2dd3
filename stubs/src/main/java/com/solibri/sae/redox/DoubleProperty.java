// Stand-in for the host application's API: a number property, computed on demand by an IDoubleCalculator.
package com.solibri.sae.redox;

import com.solibri.sai.pmi.IComponent;
import com.solibri.sai.pmi.IDoubleCalculator;

public class DoubleProperty extends Property {

  private final double initialValue;
  private IDoubleCalculator calculator;

  /** quantityType: 2 area, 0 plain number. The initial value is returned only while there is no calculator. */
  public DoubleProperty(Entity owner, double initialValue, int quantityType) {
    super(owner);
    this.initialValue = initialValue;
  }

  /** The stand-in lists no property values, so the display quantity type is not kept. */
  public void setQuantityType(int quantityType) {
  }

  public void setDoubleCalculator(IDoubleCalculator calculator) {
    this.calculator = calculator;
  }

  protected Object calculate() {
    return calculator == null ? null : Double.valueOf(calculator.calculateValue((IComponent) owner));
  }

  public double getDoubleValue() {
    Object v = getValue();
    return v instanceof Number ? ((Number) v).doubleValue() : initialValue;
  }
}
