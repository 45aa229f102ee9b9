package com.sdk.douyou.bean;

/**
 * One notice: title, page url and the end time as a seconds timestamp.
 */
public class NoticeBean {

  private String title = "";
  private String url = "";
  private String u_end_time = "";

  public String getTitle() {
    return title;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public String getUrl() {
    return url;
  }

  public void setUrl(String url) {
    this.url = url;
  }

  public String getU_end_time() {
    return u_end_time;
  }

  public void setU_end_time(String u_end_time) {
    this.u_end_time = u_end_time;
  }
}
