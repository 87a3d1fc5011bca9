package com.xm.ui.widget.drawgeometry.model;

/**
 * description: a point of a drawn shape
 */
public class GeometryPoints {

  public float x;
  public float y;

  public GeometryPoints() {
  }

  public GeometryPoints(float x, float y) {
    this.x = x;
    this.y = y;
  }
}
