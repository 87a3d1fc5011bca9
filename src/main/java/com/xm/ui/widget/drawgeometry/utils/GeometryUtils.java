package com.xm.ui.widget.drawgeometry.utils;

import com.xm.ui.widget.drawgeometry.model.GeometryPoints;

/**
 * description：几何计算工具
 */
public class GeometryUtils {

  /**
   * 向量(dx, dy)的角度, 单位度, 范围 [0, 360)
   */
  public static double getAngle(float dx, float dy) {
    return (Math.toDegrees(Math.atan2(dy, dx)) + 360) % 360;
  }

  /**
   * 从origin沿angle(度)方向移动distance得到的点
   */
  public static GeometryPoints getRotatePoint(float angle, float distance, GeometryPoints origin) {
    double radians = Math.toRadians(angle);
    return new GeometryPoints((float) (origin.x + distance * Math.cos(radians)),
        (float) (origin.y + distance * Math.sin(radians)));
  }
}
