/*
 * Writes report geometry as DXF text to a PrintStream: each group() call emits one code/value
 * pair, and the public print methods build LINE, LWPOLYLINE and TEXT entities from those pairs.
 * Callers must use printHeader first, then any of the entity writers, then printFooter, so that
 * every entity sits inside the one ENTITIES section. Areas are turned into point polygons by
 * LayoutPlugin, and every length is converted through the LengthUnitType before it is written.
 */
package gov.calnorix.smc.plugins.reporting;

import com.solibri.sae.geometry.Point;
import com.solibri.saf.plugins.layoutplugin.LayoutPlugin;
import com.solibri.saf.plugins.unitsettingplugin.AreaUnitType;
import com.solibri.saf.plugins.unitsettingplugin.LengthUnitType;

import java.awt.geom.Area;
import java.awt.geom.Rectangle2D;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import javax.vecmath.Tuple3d;

/**
 * 
 * DxfReporter
 * 
 * Generates an AutoCad DXF file containing the report information.
 * 
 */
public class DxfReporter {

    /**
     * AutoCAD Color Index numbers, written as the value of group 62; for example, passing blue
     * writes 5.
     */
    public static final int red = 1;
    public static final int yellow = 2;
    public static final int green = 3;
    public static final int cyan = 4;
    public static final int blue = 5;
    public static final int magenta = 6;
    public static final int black = 7;
    public static final int gray = 8;
    public static final int lightgray = 9;
    
    /**
     * Converts internal lengths to the unit written out; every coordinate and the text height pass
     * through it.
     */
    private final LengthUnitType lengthUnitType;
    private final AreaUnitType areaUnitType;

    private boolean useOnlyLines = true;

    public DxfReporter(LengthUnitType lengthUnitType, AreaUnitType areaUnitType) {
        this.lengthUnitType = lengthUnitType;
        this.areaUnitType = areaUnitType;
    }

    /**
     * Opens the ENTITIES section, so this must come before any entity is written and be matched by
     * printFooter.
     */
    public void printHeader(PrintStream w) {
        section(w, "ENTITIES");
    }

    /**
     * ENDSEC closes the section opened by printHeader, and EOF must be the last pair in the file.
     */
    public void printFooter(PrintStream w) {
        group(w, 0, "ENDSEC");
        group(w, 0, "EOF");
    }

    public void printArea(PrintStream w, Area area, String layer, int color) {
        ArrayList polygons = new ArrayList();
        // The same list is given as both list arguments, so whatever areaToPolygons adds is
        // printed in one pass.
        LayoutPlugin.areaToPolygons(area, polygons, polygons);
        printPolygons(w, polygons, layer, color);
    }

    /**
     * labels is read by the same index as areas, so it needs at least as many entries. Each area
     * is written as its label at the centre of its bounding box, followed by its outlines.
     */
    public void printAreas(PrintStream w, ArrayList areas, ArrayList labels, String layer, int color) {
        ArrayList polygons = new ArrayList();

        for (int i = 0; i < areas.size(); i++) {
            Area area = (Area) areas.get(i);
            Rectangle2D bounds = area.getBounds2D();
            Point center = new Point(bounds.getCenterX(), bounds.getCenterY(), 0.0);

            String label = (String) labels.get(i);
            // The height is in internal units and goes through the same unit conversion as the
            // coordinates.
            double textHeight = 200.0;
            printText(w, label, textHeight, center, layer);

            LayoutPlugin.areaToPolygons(area, polygons, polygons);
            printPolygons(w, polygons, layer, color);

            // Clearing the list stops the next area from printing this area's outlines again.
            polygons.clear();
        }
    }

    public void printPolygons(PrintStream w, Collection polygons, String layer, int color) {
        Iterator iter = polygons.iterator();
        while (iter.hasNext()) {
            Point[] polygon = (Point[]) iter.next();

            // Each polygon becomes separate LINE entities, one per edge.
            if (useOnlyLines) {
                int length = polygon.length;
                // polygon[0] is read, so each polygon needs at least one point. A repeated closing
                // point is dropped: five points with the last equal to the first give four edges.
                if (polygon[0].equals(polygon[length - 1])) {
                    length--;
                }

                for (int i = 0; i < length; i++) {
                    // The modulo wraps the last edge back to the first point; with length 4, i = 3
                    // gives j = 0.
                    int j = (i + 1) % length;
                    printLine(w, polygon[i], polygon[j], layer, color);
                }

            } else {
                printPolyLine(w, polygon, layer, color, true);
            }
        }
    }

    public void printPolyLine(PrintStream w, Tuple3d[] points, String layer, int color, boolean closed) {

        int length = points.length;
        // The repeated closing point is dropped because group 70 with value 1 already tells the
        // reader to join the last vertex to the first.
        if (closed && points[0].equals(points[length - 1])) {
            length--;
        }

        group(w, 0, "LWPOLYLINE"); // entity type
        group(w, 8, layer);
        group(w, 62, color);

        if (closed) {
            group(w, 70, 1); // polyline flag (closed)
        }
        group(w, 43, 0.0); // constant width
        group(w, 90, length); // vertex count

        // Only x and y are written for each vertex, so the z values of the points do not reach the
        // file.
        for (int i = 0; i < length; i++) {
            group(w, 10, lengthUnitType.getExternalValue(points[i].x));
            group(w, 20, lengthUnitType.getExternalValue(points[i].y));
        }
    }

    public void printText(PrintStream w, String text, double height, Tuple3d point, String layer) {

        // No group 62 is written, so the text takes its colour from its layer.
        group(w, 0, "TEXT"); // entity type
        group(w, 8, layer);
        group(w, 10, lengthUnitType.getExternalValue(point.x));
        group(w, 20, lengthUnitType.getExternalValue(point.y));
        group(w, 30, lengthUnitType.getExternalValue(point.z));
        group(w, 40, lengthUnitType.getExternalValue(height));
        group(w, 1, text);

    }

    public void printLine(PrintStream w, Tuple3d start, Tuple3d end, String layer, int color) {

        group(w, 0, "LINE"); // entity type
        group(w, 8, layer);
        group(w, 62, color);

        group(w, 10, lengthUnitType.getExternalValue(start.x)); // start x
        group(w, 20, lengthUnitType.getExternalValue(start.y)); // start y
        group(w, 30, lengthUnitType.getExternalValue(start.z)); // start z

        group(w, 11, lengthUnitType.getExternalValue(end.x)); // end x
        group(w, 21, lengthUnitType.getExternalValue(end.y)); // end y
        group(w, 31, lengthUnitType.getExternalValue(end.z)); // end z   
    }

    /**
     * int arguments such as the colour and the vertex count widen to long and use this overload.
     */
    private static void group(PrintStream s, int group, long value) {
        group(s, group, Long.toString(value));
    }

    /**
     * The value is written in Java's default double form, for example 1500.0.
     */
    private static void group(PrintStream s, int group, double value) {
        group(s, group, Double.toString(value));
    }

    /**
     * Every DXF pair takes two lines: the group code, written after a leading space, and then the
     * value.
     */
    private static void group(PrintStream s, int group, String value) {
        s.print(" ");
        s.println(group);
        s.println(value);
    }

    private static void section(PrintStream w, String sectionName) {
        group(w, 0, "SECTION");
        group(w, 2, sectionName);
    }

    private static void headerVariable(PrintStream s, String variableName, int group, String value) {
        group(s, 9, variableName);
        group(s, group, value);
    }

}
