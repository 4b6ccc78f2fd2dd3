// Stand-in for the host application's API: what a visualization task can draw in the model view.
package com.solibri.saf.plugins.visualizationplugin;

import com.solibri.sae.geometry.Point;
import com.solibri.saf.plugins.visualizationplugin.entities.LineArrayEntity;

import java.awt.Color;
import java.awt.Font;

public interface VisualizationInterface {

  void clearVisualizations();

  /** Shows or hides the model itself. */
  void setVisible(boolean visible);

  /** Shows or hides the space footprints at every elevation. */
  void setFootprintsVisible(boolean visible);

  /** Shows or hides the footprints of the spaces whose bottom lies between minZ and maxZ. */
  void setFootprintsVisible(double minZ, double maxZ, boolean visible);

  void visualize(LineArrayEntity lines);

  void addText(String text, Font font, Color color, Point position, double tolerance);
}
