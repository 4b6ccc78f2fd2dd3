// Stand-in for the host application's API: a display material; here only its colour, from a fixed palette.
package com.solibri.sae.geometry;

import java.awt.Color;

public class MaterialInfo {

  private static final MaterialInfo[] PALETTE = {
    new MaterialInfo(new Color(102, 153, 255)), new MaterialInfo(new Color(255, 153, 102)),
    new MaterialInfo(new Color(153, 204, 102)), new MaterialInfo(new Color(204, 153, 255)),
    new MaterialInfo(new Color(255, 204, 51)), new MaterialInfo(new Color(102, 204, 204)),
    new MaterialInfo(new Color(255, 102, 153)), new MaterialInfo(new Color(153, 153, 102))
  };

  private final Color color;

  private MaterialInfo(Color color) {
    this.color = color;
  }

  /** The fixed colour palette (the same for every palette number). */
  public static MaterialInfo[] getPalette(int palette) {
    return (MaterialInfo[]) PALETTE.clone();
  }

  public Color getColor() {
    return color;
  }
}
