// Stand-in for the host application's API: 2D layout geometry (footprints as java.awt.geom.Area, in mm).
package com.solibri.saf.plugins.layoutplugin;

import com.solibri.sae.geometry.Point;
import com.solibri.sae.solibri.SEntity;
import com.solibri.sae.solibri.construction.SSpace;
import com.solibri.sai.pmi.IComponent;

import java.awt.BasicStroke;
import java.awt.geom.Area;
import java.awt.geom.Path2D;
import java.awt.geom.PathIterator;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class LayoutPlugin {

    /** The component's footprint (outer polygon minus holes), xy in mm. Built afresh on each call. */
    public static Area getArea(IComponent component) {
        SEntity entity = (SEntity) component;
        if (entity.footprint == null) {
            return new Area();
        }
        Area area = polygonToArea(entity.footprint);
        for (int i = 0; i < entity.footprintHoles.length; i++) {
            area.subtract(polygonToArea(entity.footprintHoles[i]));
        }
        return area;
    }

    public static Area getAreaCopy(IComponent component) {
        return getArea(component);
    }

    /** Planar area in mm²: outer profiles minus holes. */
    public static double getArea(Area area) {
        double sum = 0.0;
        List polys = subpaths(area);
        for (int i = 0; i < polys.size(); i++) {
            sum += signedArea((double[]) polys.get(i));
        }
        return Math.abs(sum);
    }

    /** Union of the components' footprints. The tolerance is not used (the code passes 0.0). */
    public static Area areaUnion(Collection components, double tolerance) {
        Area result = new Area();
        for (Iterator it = components.iterator(); it.hasNext();) {
            result.add(getArea((IComponent) it.next()));
        }
        return result;
    }

    /** In place: drops outer profiles smaller than minProfileArea and fills holes smaller than minHoleArea. */
    public static void removePolygons(Area area, double minProfileArea, double minHoleArea) {
        List polys = subpaths(area);
        double outerSign = outerSign(polys);
        for (int i = 0; i < polys.size(); i++) {
            double[] poly = (double[]) polys.get(i);
            double a = signedArea(poly);
            boolean outer = a * outerSign > 0;
            if (outer && Math.abs(a) < minProfileArea) {
                area.subtract(new Area(toPath(poly)));
            } else if (!outer && Math.abs(a) < minHoleArea) {
                area.add(new Area(toPath(poly)));
            }
        }
    }

    /** Appends each outline of the area as a Point[] (not closed, z = 0). */
    public static void areaToPolygons(Area area, List outers, List holes) {
        List polys = subpaths(area);
        double outerSign = outerSign(polys);
        for (int i = 0; i < polys.size(); i++) {
            double[] poly = (double[]) polys.get(i);
            Point[] points = toPoints(poly);
            if (signedArea(poly) * outerSign > 0) {
                outers.add(points);
            } else {
                holes.add(points);
            }
        }
    }

    /** The vertices of the largest outer polygon, or an empty array for an empty area. */
    public static Point[] getLargestPolygon(Area area, double tolerance) {
        List polys = subpaths(area);
        double[] best = new double[0];
        for (int i = 0; i < polys.size(); i++) {
            double[] poly = (double[]) polys.get(i);
            if (Math.abs(signedArea(poly)) > Math.abs(signedArea(best))) {
                best = poly;
            }
        }
        return toPoints(best);
    }

    public static Area polygonToArea(Point[] polygon) {
        Path2D.Double path = new Path2D.Double();
        for (int i = 0; i < polygon.length; i++) {
            if (i == 0) {
                path.moveTo(polygon[i].x, polygon[i].y);
            } else {
                path.lineTo(polygon[i].x, polygon[i].y);
            }
        }
        path.closePath();
        return new Area(path);
    }

    /**
     * In place: grows the outline by offset mm (shrinks it for a negative offset), with mitred
     * corners. The flag is not used by the stand-in.
     */
    public static void resizeArea(Area area, double offset, boolean flag) {
        BasicStroke stroke = new BasicStroke((float) (2 * Math.abs(offset)), BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10f);
        Area band = new Area(stroke.createStrokedShape(area));
        if (offset > 0) {
            area.add(band);
        } else {
            area.subtract(band);
        }
    }

    public static Point[] getFootprint(IComponent component) {
        return ((SEntity) component).footprint;
    }

    public static Point[][] getFootprintHoles(SSpace space) {
        return space.footprintHoles;
    }

    // Each closed subpath of the area as {x0, y0, x1, y1, ...}; curves are flattened.
    private static List subpaths(Area area) {
        List result = new ArrayList();
        double[] c = new double[6];
        double[] buf = new double[16];
        int n = 0;
        for (PathIterator it = area.getPathIterator(null, 0.1); !it.isDone(); it.next()) {
            int type = it.currentSegment(c);
            if (type == PathIterator.SEG_MOVETO && n > 0) {
                result.add(trim(buf, n));
                n = 0;
            }
            if (type == PathIterator.SEG_CLOSE) {
                if (n > 0) {
                    result.add(trim(buf, n));
                }
                n = 0;
                continue;
            }
            if (n + 2 > buf.length) {
                buf = trim(buf, buf.length * 2);
            }
            buf[n++] = c[0];
            buf[n++] = c[1];
        }
        if (n > 0) {
            result.add(trim(buf, n));
        }
        return result;
    }

    private static double[] trim(double[] a, int n) {
        double[] r = new double[n];
        System.arraycopy(a, 0, r, 0, Math.min(n, a.length));
        return r;
    }

    private static double signedArea(double[] p) {
        double s = 0.0;
        int n = p.length / 2;
        for (int i = 0; i < n; i++) {
            int j = (i + 1) % n;
            s += p[2 * i] * p[2 * j + 1] - p[2 * j] * p[2 * i + 1];
        }
        return s / 2;
    }

    // The largest outline is always an outer one; outers share its orientation, holes have the other.
    private static double outerSign(List polys) {
        double best = 0.0;
        for (int i = 0; i < polys.size(); i++) {
            double a = signedArea((double[]) polys.get(i));
            if (Math.abs(a) > Math.abs(best)) {
                best = a;
            }
        }
        return Math.signum(best);
    }

    private static Path2D.Double toPath(double[] p) {
        Path2D.Double path = new Path2D.Double();
        path.moveTo(p[0], p[1]);
        for (int i = 2; i < p.length; i += 2) {
            path.lineTo(p[i], p[i + 1]);
        }
        path.closePath();
        return path;
    }

    private static Point[] toPoints(double[] p) {
        Point[] points = new Point[p.length / 2];
        for (int i = 0; i < points.length; i++) {
            points[i] = new Point(p[2 * i], p[2 * i + 1], 0.0);
        }
        return points;
    }
}
