// Stand-in for the host application's API: the holder of a view canvas.
package com.solibri.sae.cad.java3d;

public class CanvasPanel {

  private final Immcanvas canvas;

  public CanvasPanel(Immcanvas canvas) {
    this.canvas = canvas;
  }

  public Immcanvas getCanvas() {
    return canvas;
  }
}
