// Stand-in for the host application's API: a space (room), or a space group such as a storey's gross area.
package com.solibri.sae.solibri.construction;

import com.solibri.sae.solibri.SEntity;
import com.solibri.saf.plugins.spacegroupingplugin.SpaceGroupTypes;

public class SSpace extends SEntity {

  /** Floor area in mm2: the footprint polygon minus its holes. */
  public final Value area = new Value(null);
  public final Value spaceNumber = new Value(null);
  public final Value name = new Value(null);
  /** SpaceGroupTypes.NOT_SPACE_GROUP for an ordinary space. */
  public final Value spaceGroupType = new Value(SpaceGroupTypes.NOT_SPACE_GROUP);

  public boolean isSpaceGroup() {
    return spaceGroupType.getValue() != SpaceGroupTypes.NOT_SPACE_GROUP;
  }
}
