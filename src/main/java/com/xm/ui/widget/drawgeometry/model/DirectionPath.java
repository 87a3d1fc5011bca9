package com.xm.ui.widget.drawgeometry.model;

/**
 * description：图形的方向箭头Path, 箭头点由子类按图形计算
 */
public abstract class DirectionPath {

  /** 方向: 0 无, 1 正向, 2 反向, 3 双向 */
  protected int mDirection;

  /** 第一个箭头: 指示点, 对侧点, 两个箭翼点 */
  protected GeometryPoints[] mDirectionPoints1;

  /** 双向时的第二个箭头 */
  protected GeometryPoints[] mDirectionPoints2;

  /**
   * 计算箭头点
   *
   * @return 是否得到箭头
   */
  protected abstract boolean createDirection(GeometryPoints[] geometryPoints, int direction);
}
