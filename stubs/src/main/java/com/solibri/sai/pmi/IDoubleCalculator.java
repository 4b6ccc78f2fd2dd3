// Stand-in for the host application's API: computes the value of a DoubleProperty on demand.
package com.solibri.sai.pmi;

public interface IDoubleCalculator {

  double calculateValue(IComponent component);
}
