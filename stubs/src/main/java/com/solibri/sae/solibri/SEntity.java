// Stand-in for the host application's API: a building object with its plan footprint and vertical extent.
package com.solibri.sae.solibri;

import com.solibri.sae.geometry.Point;
import com.solibri.sae.redox.Entity;
import com.solibri.sai.pmi.IComponent;

public class SEntity extends Entity implements IComponent {

  /** Outer polygon of the plan footprint, xy in mm, not closed; null if none. */
  public Point[] footprint;
  /** Holes in the footprint. */
  public Point[][] footprintHoles = new Point[0][];
  /** Absolute elevations in mm of the bottom and top of the object. */
  public double bottomZ, topZ;
}
