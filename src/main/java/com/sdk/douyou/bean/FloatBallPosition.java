package com.sdk.douyou.bean;

/**
 * Last window offset of the float ball, kept in memory so the next ball opens where the last one
 * was left; 0 means no position saved yet.
 */
public class FloatBallPosition {

  private static int x;
  private static int y;

  public static int getX() {
    return x;
  }

  public static void setX(int x) {
    FloatBallPosition.x = x;
  }

  public static int getY() {
    return y;
  }

  public static void setY(int y) {
    FloatBallPosition.y = y;
  }
}
