// Stand-in for the host application's API: a 3D point in mm.
package com.solibri.sae.geometry;

import javax.vecmath.Point3d;

public class Point extends Point3d {

  public Point() {
  }

  public Point(double x, double y, double z) {
    super(x, y, z);
  }
}
