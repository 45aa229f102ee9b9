package com.sdk.douyou.bean;

/**
 * One gift group header; tips 1 shows a red dot, list is the group's raw JSON array.
 */
public class GiftListBean {

  private String title = "";
  private int tips;
  private int num;
  private String list = "";

  public String getTitle() {
    return title;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public int getTips() {
    return tips;
  }

  public void setTips(int tips) {
    this.tips = tips;
  }

  public void setNum(int num) {
    this.num = num;
  }

  public void setList(String list) {
    this.list = list;
  }
}
