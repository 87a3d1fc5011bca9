/*
 * Builds the arrow points that mark a direction on a polygon's first edge. createDirection takes
 * the midpoint of points 0 and 1 and steps a tenth of the edge length from it along both
 * perpendiculars. It then asks isPointInPolygon, using the whole point array, which of the two
 * side points lies inside the shape. Depending on mDirection, that point or the other becomes the
 * arrow tip in mDirectionPoints1, with two wing points around it; mode 3 also fills
 * mDirectionPoints2 with the opposite arrow.
 */
package com.xm.ui.widget.drawgeometry.model;

import com.xm.ui.widget.drawgeometry.utils.GeometryUtils;

/**
 * description：多边形的方向箭头Path
 */
public class PolygonDirectionPath extends DirectionPath {

  /**
   * 计算一个点是否在多边形内部
   *
   * @return f - 点是否在多边形内部
   */
  private boolean isPointInPolygon(GeometryPoints[] polygonPoints, GeometryPoints point) {
    // Ray casting: count the edges that a ray from the point toward larger y crosses; an odd count
    // means inside. For the square (0,0),(10,0),(10,10),(0,10) and the point (5,5), only the top
    // edge spans x=5 with the point below it, so the count is 1 and the result is true.
    int interCount = 0;
    boolean f = false;
    for (int i = 0; i < polygonPoints.length; i++) {
      // 得到线段的另一边i+1
      int j = i + 1;
      if (j >= polygonPoints.length) {
        j = 0;
      }

      // 计算直线的斜率
      double k;
      if (polygonPoints[j].x != polygonPoints[i].x) {
        k = (polygonPoints[j].y - polygonPoints[i].y) / (polygonPoints[j].x - polygonPoints[i].x);
      } else {
        // A vertical edge gets k = 0, but it never passes the le/ge test below because its x range
        // is empty, so k never matters for it.
        k = 0;
      }

      // The x range is half-open, so a ray through a vertex where the outline keeps moving the
      // same way in x is counted for one edge only; le covers edges running toward larger x, ge
      // those running back.
      boolean le = polygonPoints[i].x <= point.x && point.x < polygonPoints[j].x;

      boolean ge = polygonPoints[j].x <= point.x && point.x < polygonPoints[i].x;


      // 判断点是否在该边所在直线的下方
      boolean dayu = point.y < k * (point.x - polygonPoints[i].x) + polygonPoints[i].y;

      // 交点个数记录
      if ((le || ge) && dayu) {
        interCount = interCount + 1;
      }
    }

    // 如果个数为奇数，说明在多边形内
    if (interCount % 2 != 0) {
      f = true;
    }
    return f;
  }

  /**
   * 在前两个点连线的中点两侧各取一点作为箭头点,一个方向为从其中一点指向另一点,另一个方向相反.
   *
   * @param geometryPoints
   *     路径操作点
   */
  @Override
  protected boolean createDirection(GeometryPoints[] geometryPoints, int direction) {
    // This is stored before the checks, so a rejected call still changes mDirection; a mode other
    // than 1, 2 or 3 passes the checks and returns true without setting arrow points.
    this.mDirection = direction;
    // Points 0 and 1 are both read below, so at least two non-null points are needed.
    if (geometryPoints == null || geometryPoints.length < 2 || geometryPoints[0] == null
        || geometryPoints[1] == null || this.mDirection == 0) {
      return false;
    }
    if (null == mDirectionPoints1) {
      mDirectionPoints1 = new GeometryPoints[4];
      mDirectionPoints1[0] = new GeometryPoints();
      mDirectionPoints1[1] = new GeometryPoints();
      mDirectionPoints1[2] = new GeometryPoints();
      mDirectionPoints1[3] = new GeometryPoints();
    }

    float middleX = (geometryPoints[0].x + geometryPoints[1].x) / 2;//那个中间点的坐标
    float middleY = (geometryPoints[0].y + geometryPoints[1].y) / 2;//那个中间点的坐标

    float l = (float) Math.hypot(geometryPoints[0].x - geometryPoints[1].x,
        geometryPoints[0].y - geometryPoints[1].y);//两点之间的距离
    float angle = (float) GeometryUtils.getAngle(geometryPoints[0].x - geometryPoints[1].x,
        geometryPoints[0].y - geometryPoints[1].y);//得到点a往b的角度
    // With points (0,0) and (100,0): l = 100, the midpoint is (50,0), the side points lie 10 from
    // it, and the wing points lie 5 from the tip.
    float dis = 0.1f * l;//箭头点到中点的距离

    // rotate1 and rotate2 are angle minus and plus 90, so p1 and p2 fall on opposite sides of the
    // edge; for angle 30 they are 300 and 120.
    float rotate1 = (((angle - 90) + 360) % 360);

    float rotate2 = ((angle + 90) % 360);

    GeometryPoints p1 = GeometryUtils.getRotatePoint(rotate1, dis,
        new GeometryPoints(middleX, middleY));//从中点沿rotate1方向偏移得到的点

    GeometryPoints p2 = GeometryUtils.getRotatePoint(rotate2, dis,
        new GeometryPoints(middleX, middleY));//从中点沿rotate2方向偏移得到的点

    //p1是否在多边形区域中,据此决定以p1还是p2为指示点
    boolean trueP1;
    // Every input point counts as a polygon vertex, so the choice of tip depends on the whole
    // shape and not just on points 0 and 1.
    trueP1 = isPointInPolygon(geometryPoints, p1);

    // Index 0 is the tip and index 1 the opposite side point; the wing angles flip sign with the
    // choice of tip because p1 and p2 lie on opposite sides.
    if (mDirection == 1) {
      //正向
      float rotate3, rotate4;
      if (trueP1) {
        mDirectionPoints1[0] = p1;//指示方向
        mDirectionPoints1[1] = p2;
        rotate3 = ((angle + 60) % 360);

        rotate4 = ((angle + 120) % 360);
      } else {
        mDirectionPoints1[0] = p2;//指示方向
        mDirectionPoints1[1] = p1;
        rotate3 = (((angle - 60) + 360) % 360);

        rotate4 = (((angle - 120) + 360) % 360);
      }

      rotate3 = rotate3 % 360;
      rotate4 = rotate4 % 360;
      //剩余两个箭头点

      mDirectionPoints1[2] = GeometryUtils.
          getRotatePoint(rotate3, l * 0.05f, new GeometryPoints(mDirectionPoints1[0].x, mDirectionPoints1[0].y));

      mDirectionPoints1[3] = GeometryUtils.
          getRotatePoint(rotate4, l * 0.05f, new GeometryPoints(mDirectionPoints1[0].x, mDirectionPoints1[0].y));
    } else if (mDirection == 2) {
      //反向
      float rotate3, rotate4;
      // Mode 2 mirrors mode 1: the tip is the side point outside the polygon.
      if (trueP1) {
        mDirectionPoints1[0] = p2;//指示方向
        mDirectionPoints1[1] = p1;
        rotate3 = (((angle - 60) + 360) % 360);

        rotate4 = (((angle - 120) + 360) % 360);
      } else {
        mDirectionPoints1[0] = p1;//指示方向
        mDirectionPoints1[1] = p2;
        rotate3 = ((angle + 60) % 360);

        rotate4 = ((angle + 120) % 360);
      }

      rotate3 = rotate3 % 360;
      rotate4 = rotate4 % 360;
      //剩余两个箭头点

      mDirectionPoints1[2] = GeometryUtils
          .getRotatePoint(rotate3, l * 0.05f, new GeometryPoints(mDirectionPoints1[0].x, mDirectionPoints1[0].y));

      mDirectionPoints1[3] = GeometryUtils
          .getRotatePoint(rotate4, l * 0.05f, new GeometryPoints(mDirectionPoints1[0].x, mDirectionPoints1[0].y));
    } else if (mDirection == 3) {
      //双向
      //先添加P1,P2指向的方向
      if (mDirectionPoints2 == null) {
        // This array is only allocated and filled in mode 3, so in other modes it stays null or
        // keeps the points from an earlier call.
        mDirectionPoints2 = new GeometryPoints[4];
        mDirectionPoints2[0] = new GeometryPoints();
        mDirectionPoints2[1] = new GeometryPoints();
        mDirectionPoints2[2] = new GeometryPoints();
        mDirectionPoints2[3] = new GeometryPoints();
      }
      // Mode 3 skips the inside test: p1 always tips mDirectionPoints1 and p2 always tips
      // mDirectionPoints2.
      mDirectionPoints1[0] = p1;//指示方向
      mDirectionPoints1[1] = p2;

      float rotate3, rotate4;

      rotate3 = ((angle + 60) % 360);

      rotate4 = ((angle + 120) % 360);

      mDirectionPoints1[2] = GeometryUtils
          .getRotatePoint(rotate3, l * 0.05f, new GeometryPoints(mDirectionPoints1[0].x, mDirectionPoints1[0].y));

      mDirectionPoints1[3] = GeometryUtils
          .getRotatePoint(rotate4, l * 0.05f, new GeometryPoints(mDirectionPoints1[0].x, mDirectionPoints1[0].y));

      mDirectionPoints2[0] = p2;//指示方向
      mDirectionPoints2[1] = p1;

      float rotate5, rotate6;

      rotate5 = (((angle - 60) + 360) % 360);

      rotate6 = (((angle - 120) + 360) % 360);

      mDirectionPoints2[2] = GeometryUtils
          .getRotatePoint(rotate5, l * 0.05f, new GeometryPoints(mDirectionPoints2[0].x, mDirectionPoints2[0].y));

      mDirectionPoints2[3] = GeometryUtils
          .getRotatePoint(rotate6, l * 0.05f, new GeometryPoints(mDirectionPoints2[0].x, mDirectionPoints2[0].y));
    }
    return true;
  }
}
