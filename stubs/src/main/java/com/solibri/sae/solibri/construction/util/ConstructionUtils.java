// Stand-in for the host application's API: helpers on building objects.
package com.solibri.sae.solibri.construction.util;

import com.solibri.sae.redox.Model;
import com.solibri.sae.solibri.SContains;
import com.solibri.sae.solibri.SEntity;
import com.solibri.sae.solibri.construction.SBuildingStorey;
import com.solibri.sae.solibri.construction.SSpace;
import com.solibri.saf.plugins.modelhandling.ProductModelHandlingPlugin;

import java.util.Enumeration;
import java.util.SortedSet;

public class ConstructionUtils {

  /**
   * The storey containing the object; otherwise, of the open model's storeys, the highest one
   * at or below the object's bottom (the lowest storey if none is). Null without storeys.
   */
  public static SBuildingStorey getNearestStorey(SEntity entity) {
    SortedSet containing = entity.getRelated(SContains.class, false, SBuildingStorey.class, Integer.MAX_VALUE);
    if (!containing.isEmpty()) {
      return (SBuildingStorey) containing.first();
    }
    Model model = (Model) ProductModelHandlingPlugin.getInstance().getCurrentModel();
    if (model == null) {
      return null;
    }
    SBuildingStorey below = null, lowest = null;
    for (Enumeration e = model.getEntities(SBuildingStorey.class); e.hasMoreElements();) {
      SBuildingStorey s = (SBuildingStorey) e.nextElement();
      double z = s.bottomElevation.getDoubleValue();
      if (z <= entity.bottomZ && (below == null || z > below.bottomElevation.getDoubleValue())) {
        below = s;
      }
      if (lowest == null || z < lowest.bottomElevation.getDoubleValue()) {
        lowest = s;
      }
    }
    return below != null ? below : lowest;
  }

  /** The object directly containing the space (normally its storey), or null. */
  public static SEntity getStoreyObject(SSpace space) {
    SortedSet containers = space.getRelated(SContains.class, false, SEntity.class);
    return containers.isEmpty() ? null : (SEntity) containers.first();
  }
}
