package com.xm.ui.widget.drawgeometry.utils;

import com.xm.ui.widget.drawgeometry.model.GeometryPoints;

/**
 * description: geometry helpers
 */
public class GeometryUtils {

  /**
   * Angle of the vector (dx, dy) in degrees, in [0, 360)
   */
  public static double getAngle(float dx, float dy) {
    return (Math.toDegrees(Math.atan2(dy, dx)) + 360) % 360;
  }

  /**
   * The point distance away from origin in the direction angle (degrees)
   */
  public static GeometryPoints getRotatePoint(float angle, float distance, GeometryPoints origin) {
    double radians = Math.toRadians(angle);
    return new GeometryPoints((float) (origin.x + distance * Math.cos(radians)),
        (float) (origin.y + distance * Math.sin(radians)));
  }
}
