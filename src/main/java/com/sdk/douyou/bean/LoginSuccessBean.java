/*
 * Holds the fields returned by a successful login: numeric ids and flags, the session token,
 * account name and password, an avatar string, and an optional link with its show flag. The
 * dialogs read its token and uid through the shared DouYou instance when they build requests and
 * page URLs.
 */
package com.sdk.douyou.bean;

public class LoginSuccessBean {

  private int uid;
  private int real;
  /**
   * Null until setToken is called. The more-games dialog joins it into its page URL by string
   * concatenation, so an unset token would put the text null into that URL.
   */
  private String token;
  private String account;
  private String password;
  /**
   * Starts as an empty string, unlike token, account and password, so reading it before any setter
   * never yields null. official_link follows the same rule.
   */
  private String dy_user_head = "";
  private int is_bind_phone;
  private int show_official_link = 0;
  private String official_link = "";
  private int bind_phone = 0;

  public int getBind_phone() {
    return bind_phone;
  }

  public void setBind_phone(int bind_phone) {
    this.bind_phone = bind_phone;
  }

  public int getShow_official_link() {
    return show_official_link;
  }

  public void setShow_official_link(int show_official_link) {
    this.show_official_link = show_official_link;
  }

  public String getOfficial_link() {
    return official_link;
  }

  public void setOfficial_link(String official_link) {
    this.official_link = official_link;
  }

  public int getUid() {
    return uid;
  }

  public void setUid(int uid) {
    this.uid = uid;
  }

  public int getReal() {
    return real;
  }

  public void setReal(int real) {
    this.real = real;
  }

  public String getToken() {
    return token;
  }

  public void setToken(String token) {
    this.token = token;
  }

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

  public int getIs_bind_phone() {
    return is_bind_phone;
  }

  public void setIs_bind_phone(int is_bind_phone) {
    this.is_bind_phone = is_bind_phone;
  }

  public String getDy_user_head() {
    return dy_user_head;
  }

  public void setDy_user_head(String dy_user_head) {
    this.dy_user_head = dy_user_head;
  }
}
