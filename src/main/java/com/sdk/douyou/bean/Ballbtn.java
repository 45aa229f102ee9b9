package com.sdk.douyou.bean;

/**
 * One entry of the float-ball menu or of a notice title list: a label and a drawable id.
 */
public class Ballbtn {

  private String name;
  private int imageId;

  public Ballbtn(String name, int imageId) {
    this.name = name;
    this.imageId = imageId;
  }

  public String getName() {
    return name;
  }

  public int getImageId() {
    return imageId;
  }

  public void setImageId(int imageId) {
    this.imageId = imageId;
  }
}
