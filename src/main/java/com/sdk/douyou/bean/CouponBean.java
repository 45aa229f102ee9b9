/*
 * Plain holder for one coupon row: each field has a getter and setter, and nothing is checked or
 * converted.
 */
package com.sdk.douyou.bean;

/**
 * One coupon row. coupon_type "1" takes reduce_price off, "2" gives discount percent off;
 * count_type "1" means single use. The times are seconds timestamps.
 */
public class CouponBean {

  /**
   * Text fields start as empty strings rather than null, so unset values read back as "".
   */
  private String user_coupon_id = "";
  private String name = "";
  /**
   * Start and end are kept as text, so they must be parsed before being compared with a clock.
   */
  private String start_time = "";
  private String end_time = "";
  private String coupon_type = "";
  /**
   * The only numeric field; it stays 0 until set.
   */
  private float discount;
  /**
   * Stored as text, unlike discount, so any price arithmetic has to parse it first.
   */
  private String reduce_price = "";
  private String count_type = "";

  public String getUser_coupon_id() {
    return user_coupon_id;
  }

  public void setUser_coupon_id(String user_coupon_id) {
    this.user_coupon_id = user_coupon_id;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getStart_time() {
    return start_time;
  }

  public void setStart_time(String start_time) {
    this.start_time = start_time;
  }

  public String getEnd_time() {
    return end_time;
  }

  public void setEnd_time(String end_time) {
    this.end_time = end_time;
  }

  public String getCoupon_type() {
    return coupon_type;
  }

  public void setCoupon_type(String coupon_type) {
    this.coupon_type = coupon_type;
  }

  public float getDiscount() {
    return discount;
  }

  public void setDiscount(float discount) {
    this.discount = discount;
  }

  public String getReduce_price() {
    return reduce_price;
  }

  public void setReduce_price(String reduce_price) {
    this.reduce_price = reduce_price;
  }

  public String getCount_type() {
    return count_type;
  }

  public void setCount_type(String count_type) {
    this.count_type = count_type;
  }
}
