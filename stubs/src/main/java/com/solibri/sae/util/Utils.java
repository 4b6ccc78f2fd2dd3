// Stand-in for the host application's API: shared constants.
package com.solibri.sae.util;

import com.solibri.sae.redox.Entity;
import com.solibri.sae.redox.EntityFilterInterface;

public class Utils {

  /** A filter that accepts every entity. */
  public static final EntityFilterInterface ACCEPT_ALL_FILTER = new EntityFilterInterface() {
    public boolean accept(Entity entity) {
      return true;
    }
  };
}
