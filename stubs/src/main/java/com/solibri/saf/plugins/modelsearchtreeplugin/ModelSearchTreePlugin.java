// Stand-in for the host application's API: spatial search over the current model's components (mm).
package com.solibri.saf.plugins.modelsearchtreeplugin;

import com.solibri.sae.geometry.Point;
import com.solibri.sae.redox.Model;
import com.solibri.sae.solibri.SEntity;
import com.solibri.saf.plugins.modelhandling.ProductModelHandlingPlugin;
import com.solibri.sai.pmi.IComponent;

import java.util.ArrayList;
import java.util.Enumeration;

import javax.vecmath.Point3d;

public class ModelSearchTreePlugin {
    private static final ModelSearchTreePlugin INSTANCE = new ModelSearchTreePlugin();

    public static ModelSearchTreePlugin getInstance() {
        return INSTANCE;
    }

    /** Writes the component's bounding box (footprint extent, bottomZ..topZ) into lower and upper (upper may be null). */
    public void getBounds(IComponent component, Point3d lower, Point3d upper) {
        SEntity entity = (SEntity) component;
        double minX = 0, minY = 0, maxX = 0, maxY = 0;
        Point[] fp = entity.footprint;
        if (fp != null && fp.length > 0) {
            minX = maxX = fp[0].x;
            minY = maxY = fp[0].y;
            for (int i = 1; i < fp.length; i++) {
                minX = Math.min(minX, fp[i].x);
                maxX = Math.max(maxX, fp[i].x);
                minY = Math.min(minY, fp[i].y);
                maxY = Math.max(maxY, fp[i].y);
            }
        }
        lower.set(minX, minY, entity.bottomZ);
        if (upper != null) {
            upper.set(maxX, maxY, entity.topZ);
        }
    }

    /** Components of the class (other than the given one) whose boxes touch or overlap its box. */
    public IComponent[] search(IComponent component, Class clazz, double tolXY, double tolZ) {
        Point3d lower = new Point3d(), upper = new Point3d();
        getBounds(component, lower, upper);
        return search(lower, upper, clazz, tolXY, tolZ, component);
    }

    /** Components of the class whose boxes touch or overlap the box enlarged by tolXY (x, y) and tolZ (z). */
    public IComponent[] search(Point3d lower, Point3d upper, Class clazz, double tolXY, double tolZ) {
        return search(lower, upper, clazz, tolXY, tolZ, null);
    }

    private IComponent[] search(Point3d lower, Point3d upper, Class clazz, double tolXY, double tolZ, IComponent skip) {
        ArrayList result = new ArrayList();
        Model model = (Model) ProductModelHandlingPlugin.getInstance().getCurrentModel();
        if (model != null) {
            Point3d lo = new Point3d(), up = new Point3d();
            for (Enumeration e = model.getEntities(clazz); e.hasMoreElements();) {
                Object o = e.nextElement();
                if (o == skip || !(o instanceof SEntity) || ((SEntity) o).footprint == null) {
                    continue;
                }
                getBounds((SEntity) o, lo, up);
                if (lo.x <= upper.x + tolXY && up.x >= lower.x - tolXY
                    && lo.y <= upper.y + tolXY && up.y >= lower.y - tolXY
                    && lo.z <= upper.z + tolZ && up.z >= lower.z - tolZ) {
                    result.add(o);
                }
            }
        }
        return (IComponent[]) result.toArray(new IComponent[result.size()]);
    }
}
