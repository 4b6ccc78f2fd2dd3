// Stand-in for the host application's API: computes the value of an ObjectProperty on demand.
package com.solibri.sai.pmi;

public interface IObjectCalculator {

  Object calculateValue(IComponent component);
}
