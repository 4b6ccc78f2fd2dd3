// Stand-in for the host application's API: an object property, computed on demand by an IObjectCalculator.
package com.solibri.sae.redox;

import com.solibri.sai.pmi.IComponent;
import com.solibri.sai.pmi.IObjectCalculator;

public class ObjectProperty extends Property {

  private IObjectCalculator calculator;

  public ObjectProperty(Entity owner) {
    super(owner);
  }

  public void setObjectCalculator(IObjectCalculator calculator) {
    this.calculator = calculator;
  }

  protected Object calculate() {
    return calculator == null ? null : calculator.calculateValue((IComponent) owner);
  }
}
