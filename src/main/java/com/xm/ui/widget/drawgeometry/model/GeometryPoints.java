package com.xm.ui.widget.drawgeometry.model;

/**
 * description：几何图形上的一个点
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
