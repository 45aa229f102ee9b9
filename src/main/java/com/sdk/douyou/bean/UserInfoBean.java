package com.sdk.douyou.bean;

/**
 * A saved login account; DouYou keeps a list of these, stored as JSON under dy_user_info.
 */
public class UserInfoBean {

  public String account = "";
  private String password = "";

  public String getAccount() {
    return account;
  }

  public void setAccount(String account) {
    this.account = account;
  }

  public String getPassword() {
    return password;
  }

  public void setPassword(String password) {
    this.password = password;
  }
}
