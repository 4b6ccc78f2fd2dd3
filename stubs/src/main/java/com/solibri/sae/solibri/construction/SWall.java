// Stand-in for the host application's API: a wall.
package com.solibri.sae.solibri.construction;

public class SWall extends SElement {

  /** True for a wall of the building envelope. */
  public final Value isExternal = new Value(Boolean.FALSE);
  /** Face area of the wall in mm2. */
  public final Value grossArea = new Value(null);
  /** Area of the windows in the wall in mm2. */
  public final Value areaOfWindows = new Value(null);
}
