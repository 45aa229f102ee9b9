/*
 * Plain holder for the role the game reports, with a getter and a setter per field and a toString
 * that prints them all on one line.
 */
package com.sdk.douyou.bean;

/**
 * Role data the game reports. type: 1 create role, 2 enter game, 3 level up.
 */
public class RoleInfoBean {

  /**
   * The default 0 matches none of the listed report types, so an unset type stays distinguishable.
   */
  private int type = 0;
  private String id = "";
  private String level = "";
  private String nickname = "";
  /**
   * sid and serverName identify the server; like id and level, they are text.
   */
  private String sid = "";
  private String serverName = "";

  public int getType() {
    return type;
  }

  public void setType(int type) {
    this.type = type;
  }

  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
  }

  public String getLevel() {
    return level;
  }

  public void setLevel(String level) {
    this.level = level;
  }

  public String getNickname() {
    return nickname;
  }

  public void setNickname(String nickname) {
    this.nickname = nickname;
  }

  public String getSid() {
    return sid;
  }

  public void setSid(String sid) {
    this.sid = sid;
  }

  public String getServerName() {
    return serverName;
  }

  public void setServerName(String serverName) {
    this.serverName = serverName;
  }

  @Override
  public String toString() {
    // Quotes wrap the text fields but not type. A fresh object prints RoleInfoBean{type=0, id='',
    // level='', nickname='', sid='', serverName=''}.
    return "RoleInfoBean{type=" + type + ", id='" + id + "', level='" + level + "', nickname='" + nickname
        + "', sid='" + sid + "', serverName='" + serverName + "'}";
  }
}
