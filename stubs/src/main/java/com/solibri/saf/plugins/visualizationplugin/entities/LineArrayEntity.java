// Stand-in for the host application's API: line segments to draw, given as consecutive point pairs.
package com.solibri.saf.plugins.visualizationplugin.entities;

import java.util.List;

import javax.vecmath.Color3f;

public class LineArrayEntity {

  private final List points;
  private final Color3f color;
  private final float thickness;
  private int patternType;
  private float patternScaleFactor = 1;

  public LineArrayEntity(List points, Color3f color, float transparency, float thickness) {
    this.points = points;
    this.color = color;
    this.thickness = thickness;
  }

  /** The segment end points (Point3d), two per segment. */
  public List getPoints() {
    return points;
  }

  public Color3f getColor() {
    return color;
  }

  public float getThickness() {
    return thickness;
  }

  /** 0 solid, otherwise dashed. */
  public int getPatternType() {
    return patternType;
  }

  public void setPatternType(int patternType) {
    this.patternType = patternType;
  }

  public float getPatternScaleFactor() {
    return patternScaleFactor;
  }

  public void setPatternScaleFactor(float patternScaleFactor) {
    this.patternScaleFactor = patternScaleFactor;
  }
}
