// Stand-in for the host application's API: a drawing job handed to the model view.
package com.solibri.saf.plugins.visualizationplugin;

public abstract class VisualizationTask {

  public abstract void visualize(VisualizationInterface v);
}
