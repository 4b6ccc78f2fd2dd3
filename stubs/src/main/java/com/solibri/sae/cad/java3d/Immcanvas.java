// Stand-in for the host application's API: a view canvas (here the Swing component that draws the view).
package com.solibri.sae.cad.java3d;

import javax.swing.JComponent;

public class Immcanvas {

  private final JComponent component;

  public Immcanvas(JComponent component) {
    this.component = component;
  }

  public JComponent getComponent() {
    return component;
  }
}
