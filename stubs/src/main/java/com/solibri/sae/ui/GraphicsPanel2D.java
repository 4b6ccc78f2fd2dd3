// Stand-in for the host application's API: a 2D drawing of areas and polygons, fitted to the panel when painted.
package com.solibri.sae.ui;

import com.solibri.sae.geometry.Point;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.Path2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;

public class GraphicsPanel2D extends JPanel {

  private final List items = new ArrayList(); // Object[] {Shape, Color, Double lineWidth, Boolean filled}

  public GraphicsPanel2D() {
    setBackground(Color.WHITE);
  }

  public void addArea(Area area, Color color, double lineWidth, boolean filled) {
    items.add(new Object[] {area, color, Double.valueOf(lineWidth), Boolean.valueOf(filled)});
  }

  public void addPolygon(Point[] polygon, Color color, double lineWidth) {
    Path2D path = new Path2D.Double();
    path.moveTo(polygon[0].x, polygon[0].y);
    for (int i = 1; i < polygon.length; i++) {
      path.lineTo(polygon[i].x, polygon[i].y);
    }
    path.closePath();
    items.add(new Object[] {path, color, Double.valueOf(lineWidth), Boolean.FALSE});
  }

  /** Draws everything seen from above (y up), scaled to fit the panel size with the aspect kept. */
  public void paint(Graphics graphics) {
    Graphics2D g = (Graphics2D) graphics;
    int w = getWidth();
    int h = getHeight();
    g.setColor(getBackground());
    g.fillRect(0, 0, w, h);
    Rectangle2D bounds = null;
    for (int i = 0; i < items.size(); i++) {
      Rectangle2D b = ((Shape) ((Object[]) items.get(i))[0]).getBounds2D();
      if (bounds == null) {
        bounds = b;
      } else {
        bounds.add(b);
      }
    }
    if (bounds == null) {
      return;
    }
    double scale = Math.min((w - 20) / Math.max(bounds.getWidth(), 1), (h - 20) / Math.max(bounds.getHeight(), 1));
    AffineTransform at = new AffineTransform();
    at.translate(w / 2.0, h / 2.0);
    at.scale(scale, -scale);
    at.translate(-bounds.getCenterX(), -bounds.getCenterY());
    g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
    for (int i = 0; i < items.size(); i++) {
      Object[] item = (Object[]) items.get(i);
      Shape s = at.createTransformedShape((Shape) item[0]);
      g.setColor((Color) item[1]);
      if (((Boolean) item[3]).booleanValue()) {
        g.fill(s);
      } else {
        g.setStroke(new BasicStroke(((Double) item[2]).floatValue()));
        g.draw(s);
      }
    }
  }
}
