// Stand-in for the host application's API: the model view, here a plan seen from above with the visualized lines and labels.
package com.solibri.saf.plugins.visualizationplugin;

import com.solibri.sae.geometry.Point;
import com.solibri.sae.redox.Model;
import com.solibri.sae.solibri.construction.SSpace;
import com.solibri.saf.plugins.modelhandling.ProductModelHandlingPlugin;
import com.solibri.saf.plugins.visualizationplugin.entities.LineArrayEntity;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Line2D;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.swing.JComponent;
import javax.vecmath.Point3d;

public class VisualizationPlugin extends JComponent implements VisualizationInterface {

  private static VisualizationPlugin instance;

  private final List lines = new ArrayList();
  private final List texts = new ArrayList(); // Object[] {String, Font, Color, Point}
  private final List footprintBands = new ArrayList(); // double[] {minZ, maxZ}
  private boolean modelVisible = true;
  private boolean footprintsVisible;

  public static VisualizationPlugin getInstance() {
    if (instance == null) {
      instance = new VisualizationPlugin();
    }
    return instance;
  }

  private VisualizationPlugin() {
    setPreferredSize(new Dimension(500, 500));
  }

  public void clearVisualizations() {
    lines.clear();
    texts.clear();
    repaint();
  }

  /** Shows or hides the model (the grey spaces); the component itself stays shown. */
  public void setVisible(boolean visible) {
    // This overrides JComponent.setVisible without calling super, unlike Swing, where setVisible
    // shows or hides the component itself; here isVisible() keeps its old value, and only the flag
    // that render reads changes.
    modelVisible = visible;
    repaint();
  }

  public void setFootprintsVisible(boolean visible) {
    footprintsVisible = visible;
    footprintBands.clear();
    repaint();
  }

  public void setFootprintsVisible(double minZ, double maxZ, boolean visible) {
    if (visible) {
      footprintBands.add(new double[] {minZ, maxZ});
    }
    repaint();
  }

  public void visualize(LineArrayEntity entity) {
    lines.add(entity);
    repaint();
  }

  public void addText(String text, Font font, Color color, Point position, double tolerance) {
    texts.add(new Object[] {text, font, color, position});
    repaint();
  }

  protected void paintComponent(Graphics g) {
    render((Graphics2D) g, getWidth(), getHeight());
  }

  private void render(Graphics2D g, int w, int h) {
    g.setColor(Color.WHITE);
    g.fillRect(0, 0, w, h);
    List spaces = new ArrayList(); // footprints of the model
    List outlines = new ArrayList(); // footprints shown by setFootprintsVisible
    Rectangle2D bounds = null;
    Model model = (Model) ProductModelHandlingPlugin.getInstance().getCurrentModel();
    if (model != null) {
      for (Enumeration e = model.getEntities(SSpace.class); e.hasMoreElements();) {
        SSpace space = (SSpace) e.nextElement();
        if (space.isSpaceGroup() || space.footprint == null) {
          continue;
        }
        Path2D path = new Path2D.Double(Path2D.WIND_EVEN_ODD);
        addPolygon(path, space.footprint);
        for (int i = 0; i < space.footprintHoles.length; i++) {
          addPolygon(path, space.footprintHoles[i]);
        }
        boolean outlined = footprintsVisible || inBand(space.bottomZ);
        if (modelVisible) {
          spaces.add(path);
        }
        if (outlined) {
          outlines.add(path);
        }
        if (modelVisible || outlined) {
          bounds = union(bounds, path.getBounds2D());
        }
      }
    }
    for (int i = 0; i < lines.size(); i++) {
      List points = ((LineArrayEntity) lines.get(i)).getPoints();
      for (int j = 0; j < points.size(); j++) {
        Point3d p = (Point3d) points.get(j);
        bounds = union(bounds, new Rectangle2D.Double(p.x, p.y, 0, 0));
      }
    }
    for (int i = 0; i < texts.size(); i++) {
      Point p = (Point) ((Object[]) texts.get(i))[3];
      bounds = union(bounds, new Rectangle2D.Double(p.x, p.y, 0, 0));
    }
    if (bounds == null) {
      return;
    }
    // Seen from above: x to the right, y up, the whole content fitted into the component
    double scale = Math.min((w - 40) / Math.max(bounds.getWidth(), 1), (h - 40) / Math.max(bounds.getHeight(), 1));
    AffineTransform at = new AffineTransform();
    at.translate(w / 2.0, h / 2.0);
    at.scale(scale, -scale);
    at.translate(-bounds.getCenterX(), -bounds.getCenterY());

    g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
    for (int i = 0; i < spaces.size(); i++) {
      Shape s = at.createTransformedShape((Shape) spaces.get(i));
      g.setColor(new Color(230, 230, 230));
      g.fill(s);
      g.setColor(new Color(200, 200, 200));
      g.draw(s);
    }
    g.setColor(Color.GRAY);
    for (int i = 0; i < outlines.size(); i++) {
      g.draw(at.createTransformedShape((Shape) outlines.get(i)));
    }
    for (int i = 0; i < lines.size(); i++) {
      LineArrayEntity entity = (LineArrayEntity) lines.get(i);
      float f = entity.getPatternScaleFactor();
      g.setStroke(entity.getPatternType() == 0 ? new BasicStroke(entity.getThickness())
          : new BasicStroke(entity.getThickness(), BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10,
              new float[] {2 * f, f}, 0));
      g.setColor(entity.getColor().get());
      List points = entity.getPoints();
      for (int j = 0; j + 1 < points.size(); j += 2) {
        Point3d a = (Point3d) points.get(j);
        Point3d b = (Point3d) points.get(j + 1);
        g.draw(at.createTransformedShape(new Line2D.Double(a.x, a.y, b.x, b.y)));
      }
    }
    g.setStroke(new BasicStroke());
    for (int i = 0; i < texts.size(); i++) {
      Object[] text = (Object[]) texts.get(i);
      String s = (String) text[0];
      Point p = (Point) text[3];
      g.setFont(((Font) text[1]).deriveFont(12f));
      g.setColor((Color) text[2]);
      Point2D q = at.transform(new Point2D.Double(p.x, p.y), null);
      g.drawString(s, (float) q.getX() - g.getFontMetrics().stringWidth(s) / 2f, (float) q.getY());
    }
  }

  private boolean inBand(double z) {
    for (int i = 0; i < footprintBands.size(); i++) {
      double[] band = (double[]) footprintBands.get(i);
      if (z >= band[0] && z <= band[1]) {
        return true;
      }
    }
    return false;
  }

  private static void addPolygon(Path2D path, Point[] polygon) {
    path.moveTo(polygon[0].x, polygon[0].y);
    for (int i = 1; i < polygon.length; i++) {
      path.lineTo(polygon[i].x, polygon[i].y);
    }
    path.closePath();
  }

  private static Rectangle2D union(Rectangle2D a, Rectangle2D b) {
    if (a == null) {
      return (Rectangle2D) b.clone();
    }
    a.add(b);
    return a;
  }
}
