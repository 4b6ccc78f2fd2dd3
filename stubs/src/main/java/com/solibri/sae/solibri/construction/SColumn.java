// Stand-in for the host application's API: a column.
package com.solibri.sae.solibri.construction;

public class SColumn extends SElement {

  /** True for a column of the building envelope. */
  public final Value isExternal = new Value(Boolean.FALSE);
  /** Cross-section area of the column foot in mm2. */
  public final Value bottomArea = new Value(null);
}
