// Stand-in for the host application's API: the kinds of space group.
package com.solibri.saf.plugins.spacegroupingplugin;

public class SpaceGroupTypes {

  /** The type of every ordinary space (not a group). */
  public static final SpaceGroupTypes NOT_SPACE_GROUP = new SpaceGroupTypes("NOT_SPACE_GROUP");
  /** A group outlining a storey's gross area. */
  public static final SpaceGroupTypes GROSS_AREA = new SpaceGroupTypes("GROSS_AREA");

  private final String name;

  private SpaceGroupTypes(String name) {
    this.name = name;
  }

  /** The constant of that name, or a new type of that name. */
  public static SpaceGroupTypes get(String name) {
    return GROSS_AREA.name.equals(name) ? GROSS_AREA : NOT_SPACE_GROUP.name.equals(name) ? NOT_SPACE_GROUP : new SpaceGroupTypes(name);
  }

  public String toString() {
    return name;
  }
}
