/*
 * ZigzagAnimation maps these constants, by ordinal, to an X or a Y translation.
 */
package com.cc.views.animations;

//枚举Orientation，指定平移动画的方向
public enum Orientation {
 EHorizontal,
 EVertical;
}
