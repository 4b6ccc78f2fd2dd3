// Stand-in for the host application's model import: reads a plain XML model file (format in the README).
package com.solibri.saf.plugins.modelhandling;

import com.solibri.sae.geometry.Point;
import com.solibri.sae.redox.Entity;
import com.solibri.sae.redox.ObjectProperty;
import com.solibri.sae.redox.PropertySet;
import com.solibri.sae.solibri.SEntity;
import com.solibri.sae.solibri.construction.SBuilding;
import com.solibri.sae.solibri.construction.SBuildingStorey;
import com.solibri.sae.solibri.construction.SColumn;
import com.solibri.sae.solibri.construction.SCurtainWall;
import com.solibri.sae.solibri.construction.SDoor;
import com.solibri.sae.solibri.construction.SGrossAreaCompartment;
import com.solibri.sae.solibri.construction.SModel;
import com.solibri.sae.solibri.construction.SSlab;
import com.solibri.sae.solibri.construction.SSpace;
import com.solibri.sae.solibri.construction.SWall;
import com.solibri.saf.plugins.componentviewerplugin.ui.IdentificationType;
import com.solibri.saf.plugins.spacegroupingplugin.SpaceGroupTypes;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

class ModelReader {

  static SModel read(File file) {
    Element root;
    try {
      root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).getDocumentElement();
    } catch (Exception e) {
      throw new IllegalArgumentException("Cannot read model file " + file, e);
    }
    SModel model = new SModel();
    model.setName(root.hasAttribute("name") ? root.getAttribute("name") : file.getName());
    model.setFile(file);
    PropertySet id = new PropertySet(model);
    addProperty(id, model, "Version", root.getAttribute("version"));
    addProperty(id, model, "Application", root.getAttribute("application"));
    model.addExtensionProperty(IdentificationType.PSET, id);
    readChildren(root, model, null, model, 0.0, 0.0);
    return model;
  }

  /** Reads the children of el into entity, nested objects contained by container (null at model level). */
  private static void readChildren(Element el, Entity entity, Entity container, SModel model, double z, double height) {
    for (Node n = el.getFirstChild(); n != null; n = n.getNextSibling()) {
      if (!(n instanceof Element)) {
        continue;
      }
      Element child = (Element) n;
      String tag = child.getTagName();
      if (tag.equals("pset")) {
        PropertySet pset = new PropertySet(entity);
        for (Node p = child.getFirstChild(); p != null; p = p.getNextSibling()) {
          if (p instanceof Element) {
            Element property = (Element) p;
            addProperty(pset, entity, property.getAttribute("name"), property.hasAttribute("value") ? property.getAttribute("value") : null);
          }
        }
        entity.addExtensionProperty(child.getAttribute("name"), pset);
      } else if (tag.equals("hole")) {
        SEntity owner = (SEntity) entity;
        List holes = new ArrayList(Arrays.asList(owner.footprintHoles));
        holes.add(polygon(child.getAttribute("footprint")));
        owner.footprintHoles = (Point[][]) holes.toArray(new Point[holes.size()][]);
      } else {
        readObject(child, container, model, z, height);
      }
    }
  }

  private static void readObject(Element el, Entity container, SModel model, double z, double height) {
    String tag = el.getTagName();
    SEntity e = tag.equals("building") ? new SBuilding()
        : tag.equals("storey") ? new SBuildingStorey()
        : tag.equals("space") ? new SSpace()
        : tag.equals("wall") ? new SWall()
        : tag.equals("curtainwall") ? new SCurtainWall()
        : tag.equals("column") ? new SColumn()
        : tag.equals("door") ? new SDoor()
        : tag.equals("slab") ? new SSlab()
        : tag.equals("compartment") ? (SEntity) new SGrossAreaCompartment()
        : null;
    if (e == null) {
      throw new IllegalArgumentException("Unknown model element <" + tag + ">");
    }
    model.addEntity(e);
    if (container != null) {
      container.addContained(e);
    }
    e.setDisplayName(el.hasAttribute("name") ? el.getAttribute("name") : null);
    e.bottomZ = number(el, "elevation", z);
    e.topZ = e.bottomZ + number(el, "height", height);
    if (el.hasAttribute("footprint")) {
      e.footprint = polygon(el.getAttribute("footprint"));
    }
    readChildren(el, e, e, model, e.bottomZ, e.topZ - e.bottomZ);

    if (e instanceof SBuildingStorey) {
      SBuildingStorey s = (SBuildingStorey) e;
      s.bottomElevation.setValue(Double.valueOf(e.bottomZ));
      s.height.setValue(Double.valueOf(e.topZ - e.bottomZ));
      s.number.setValue(Integer.valueOf((int) number(el, "number", 0)));
    } else if (e instanceof SSpace) {
      SSpace s = (SSpace) e;
      s.name.setValue(el.hasAttribute("name") ? el.getAttribute("name") : null);
      s.spaceNumber.setValue(el.hasAttribute("number") ? el.getAttribute("number") : null);
      if (el.hasAttribute("group")) {
        s.spaceGroupType.setValue(SpaceGroupTypes.get(el.getAttribute("group")));
      }
      double area = area(s.footprint);
      for (int i = 0; i < s.footprintHoles.length; i++) {
        area -= area(s.footprintHoles[i]);
      }
      s.area.setValue(Double.valueOf(area));
    } else if (e instanceof SWall) {
      SWall w = (SWall) e;
      w.isExternal.setValue(Boolean.valueOf(el.getAttribute("external")));
      w.areaOfWindows.setValue(Double.valueOf(number(el, "windowArea", 0)));
      w.grossArea.setValue(Double.valueOf(number(el, "grossArea", longestEdge(w.footprint) * (e.topZ - e.bottomZ))));
    } else if (e instanceof SColumn) {
      SColumn c = (SColumn) e;
      c.isExternal.setValue(Boolean.valueOf(el.getAttribute("external")));
      c.bottomArea.setValue(Double.valueOf(area(c.footprint)));
    }
  }

  private static void addProperty(PropertySet pset, Entity owner, String name, String value) {
    ObjectProperty p = new ObjectProperty(owner);
    p.setValue(value, true);
    pset.addProperty(name, p);
  }

  private static double number(Element el, String attribute, double otherwise) {
    return el.hasAttribute(attribute) ? Double.parseDouble(el.getAttribute(attribute)) : otherwise;
  }

  /** "x,y x,y ..." in mm. */
  private static Point[] polygon(String text) {
    String[] xy = text.trim().split("\\s+");
    Point[] points = new Point[xy.length];
    for (int i = 0; i < xy.length; i++) {
      String[] c = xy[i].split(",");
      points[i] = new Point(Double.parseDouble(c[0]), Double.parseDouble(c[1]), 0.0);
    }
    return points;
  }

  /** Area of the polygon (shoelace formula), 0 for none. */
  private static double area(Point[] p) {
    double twice = 0.0;
    for (int i = 0; p != null && i < p.length; i++) {
      Point a = p[i], b = p[(i + 1) % p.length];
      twice += a.x * b.y - b.x * a.y;
    }
    return Math.abs(twice) / 2.0;
  }

  private static double longestEdge(Point[] p) {
    double longest = 0.0;
    for (int i = 0; p != null && i < p.length; i++) {
      longest = Math.max(longest, p[i].distance(p[(i + 1) % p.length]));
    }
    return longest;
  }
}
