// Stand-in for the host application's API: a building storey.
package com.solibri.sae.solibri.construction;

import com.solibri.sae.solibri.SEntity;

import java.util.Comparator;

public class SBuildingStorey extends SEntity {

  /** Orders storeys by bottom elevation (then id): building order. */
  public static final Comparator STOREY_COMPARATOR = new Comparator() {
    public int compare(Object a, Object b) {
      SBuildingStorey s1 = (SBuildingStorey) a;
      SBuildingStorey s2 = (SBuildingStorey) b;
      int c = Double.compare(s1.bottomElevation.getDoubleValue(), s2.bottomElevation.getDoubleValue());
      return c != 0 ? c : Integer.compare(s1.getId(), s2.getId());
    }
  };

  /** Elevation of the storey in mm. */
  public final Value bottomElevation = new Value(null);
  /** Height of the storey in mm. */
  public final Value height = new Value(null);
  /** Ordinal number of the storey. */
  public final Value number = new Value(null);

  public static Comparator getBuildingStoreyComparator() {
    return STOREY_COMPARATOR;
  }

  public String storeyName() {
    return getDisplayName();
  }
}
