package com.xm.ui.widget.drawgeometry.model;

/**
 * description: the direction arrows of a shape; subclasses work out the arrow points
 */
public abstract class DirectionPath {

  /** Direction: 0 none, 1 forward, 2 backward, 3 both ways */
  protected int mDirection;

  /** First arrow: tip, opposite point, the two wing points */
  protected GeometryPoints[] mDirectionPoints1;

  /** Second arrow, when both ways */
  protected GeometryPoints[] mDirectionPoints2;

  /**
   * Works out the arrow points
   *
   * @return whether there is an arrow
   */
  protected abstract boolean createDirection(GeometryPoints[] geometryPoints, int direction);
}
