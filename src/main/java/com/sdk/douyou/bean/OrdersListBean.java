/*
 * Plain holder for one history row: three text fields with getters and setters, each starting
 * empty rather than null, and nothing is parsed or checked.
 */
package com.sdk.douyou.bean;

/**
 * One row of the recharge history; payment_time is a seconds timestamp.
 */
public class OrdersListBean {

  private String order_id = "";
  private String order_money = "";
  /**
   * Stored as text, so it must be converted before being formatted as a date.
   */
  private String payment_time = "";

  public String getOrder_id() {
    return order_id;
  }

  public void setOrder_id(String order_id) {
    this.order_id = order_id;
  }

  public String getOrder_money() {
    return order_money;
  }

  public void setOrder_money(String order_money) {
    this.order_money = order_money;
  }

  public String getPayment_time() {
    return payment_time;
  }

  public void setPayment_time(String payment_time) {
    this.payment_time = payment_time;
  }
}
