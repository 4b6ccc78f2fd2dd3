// Stand-in for the host application's API: a filter for Model.getEntities.
package com.solibri.sae.redox;

import java.io.Serializable;

public interface EntityFilterInterface extends Serializable {

  boolean accept(Entity entity);
}
