/*
 * Plain holder for one gift pack row with a setter for every field. total and receive have setters
 * but no getters, so they can be stored but not read back.
 */
package com.sdk.douyou.bean;

/**
 * One gift pack row. state 1: claimed (code holds the gift code), 2: cannot be claimed, else claimable.
 */
public class GifBagBean {

  /**
   * Text fields default to empty strings rather than null.
   */
  private String gift_code_id = "";
  private String title = "";
  private String content = "";
  private int total;
  private int receive;
  /**
   * The default 0 falls into the claimable case.
   */
  private int state;
  private String residue = "";
  private String condition = "";
  /**
   * Meaningful only when state is 1.
   */
  private String code = "";

  public String getGift_code_id() {
    return gift_code_id;
  }

  public void setGift_code_id(String gift_code_id) {
    this.gift_code_id = gift_code_id;
  }

  public String getTitle() {
    return title;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public String getContent() {
    return content;
  }

  public void setContent(String content) {
    this.content = content;
  }

  public void setTotal(int total) {
    this.total = total;
  }

  public void setReceive(int receive) {
    this.receive = receive;
  }

  public int getState() {
    return state;
  }

  public void setState(int state) {
    this.state = state;
  }

  public String getResidue() {
    return residue;
  }

  public void setResidue(String residue) {
    this.residue = residue;
  }

  public String getCondition() {
    return condition;
  }

  public void setCondition(String condition) {
    this.condition = condition;
  }

  public String getCode() {
    return code;
  }

  public void setCode(String code) {
    this.code = code;
  }
}
