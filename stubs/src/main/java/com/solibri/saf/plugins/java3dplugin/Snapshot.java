// Stand-in for the host application's API: an image of what a view canvas shows.
package com.solibri.saf.plugins.java3dplugin;

import com.solibri.sae.cad.java3d.Immcanvas;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import javax.swing.JComponent;

public class Snapshot {

  public static BufferedImage capture(Immcanvas canvas) {
    JComponent c = canvas.getComponent();
    if (c.getWidth() <= 0 || c.getHeight() <= 0) {
      c.setSize(800, 600); // not on screen
    }
    BufferedImage image = new BufferedImage(c.getWidth(), c.getHeight(), BufferedImage.TYPE_INT_RGB);
    Graphics2D g = image.createGraphics();
    c.paint(g);
    g.dispose();
    return image;
  }
}
