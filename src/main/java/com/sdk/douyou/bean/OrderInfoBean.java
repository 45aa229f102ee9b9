/*
 * Plain data holder in which every field has a getter and a setter, and none validates or converts
 * its value. All strings start empty rather than null. Money is held as text, so any arithmetic on
 * cpOrderMoney, true_money or discount_money must parse it first.
 */
package com.sdk.douyou.bean;

import java.io.Serializable;

/**
 * A payment order: what the game buys (product, money in yuan, role) plus the server order id
 * (xxx) and how often it has been checked. It travels in an Intent and is stored as JSON by
 * JavaBeamToJsonUtils; toString lists every field and is what Unity receives as the pay result.
 */
public class OrderInfoBean implements Serializable {

  /**
   * Fixed, so adding or removing fields does not by itself make previously serialized orders
   * unreadable.
   */
  private static final long serialVersionUID = 1L;
  /**
   * Empty-string defaults make toString print '' rather than null for unset fields.
   */
  private String orderID = "";
  private String productDesc = "";
  private String productName = "";
  private String productId = "";
  /**
   * MoneyType starts with a capital letter, unlike the other fields; its getter, setter and
   * toString keep that name.
   */
  private String MoneyType = "";
  private String cpOrderMoney = "";
  private String roleId = "";
  private String roleLevel = "";
  private String roleServiceId = "";
  private String roleServiceName = "";
  private String roleName = "";
  private String other = "";
  /**
   * No limit is enforced here, and a new order starts at 0.
   */
  private int checkTimes;
  /**
   * Set separately from orderID; nothing in this class ties the two together.
   */
  private String xxx = "";
  /**
   * true_money and discount_money are text, like cpOrderMoney, and no relation between them is
   * checked here.
   */
  private String true_money = "";
  private String discount_money = "";

  public String getOrderID() {
    return orderID;
  }

  public void setOrderID(String orderID) {
    this.orderID = orderID;
  }

  public String getProductDesc() {
    return productDesc;
  }

  public void setProductDesc(String productDesc) {
    this.productDesc = productDesc;
  }

  public String getProductName() {
    return productName;
  }

  public void setProductName(String productName) {
    this.productName = productName;
  }

  public String getProductId() {
    return productId;
  }

  public void setProductId(String productId) {
    this.productId = productId;
  }

  public String getMoneyType() {
    return MoneyType;
  }

  public void setMoneyType(String MoneyType) {
    this.MoneyType = MoneyType;
  }

  public String getCpOrderMoney() {
    return cpOrderMoney;
  }

  public void setCpOrderMoney(String cpOrderMoney) {
    this.cpOrderMoney = cpOrderMoney;
  }

  public String getRoleId() {
    return roleId;
  }

  public void setRoleId(String roleId) {
    this.roleId = roleId;
  }

  public String getRoleLevel() {
    return roleLevel;
  }

  public void setRoleLevel(String roleLevel) {
    this.roleLevel = roleLevel;
  }

  public String getRoleServiceId() {
    return roleServiceId;
  }

  public void setRoleServiceId(String roleServiceId) {
    this.roleServiceId = roleServiceId;
  }

  public String getRoleServiceName() {
    return roleServiceName;
  }

  public void setRoleServiceName(String roleServiceName) {
    this.roleServiceName = roleServiceName;
  }

  public String getRoleName() {
    return roleName;
  }

  public void setRoleName(String roleName) {
    this.roleName = roleName;
  }

  public String getOther() {
    return other;
  }

  public void setOther(String other) {
    this.other = other;
  }

  public int getCheckTimes() {
    return checkTimes;
  }

  public void setCheckTimes(int checkTimes) {
    this.checkTimes = checkTimes;
  }

  public String getXxx() {
    return xxx;
  }

  public void setXxx(String xxx) {
    this.xxx = xxx;
  }

  public String getTrue_money() {
    return true_money;
  }

  public void setTrue_money(String true_money) {
    this.true_money = true_money;
  }

  public String getDiscount_money() {
    return discount_money;
  }

  public void setDiscount_money(String discount_money) {
    this.discount_money = discount_money;
  }

  @Override
  public String toString() {
    // Every value is wrapped in single quotes except checkTimes, and quotes inside a value are not
    // escaped. Example: with only orderID "A1" set, it prints OrderInfoBean{orderID='A1',
    // productDesc='', ... checkTimes=0, xxx='', ...}.
    return "OrderInfoBean{"
        + "orderID='" + orderID + "'"
        + ", productDesc='" + productDesc + "'"
        + ", productName='" + productName + "'"
        + ", productId='" + productId + "'"
        + ", MoneyType='" + MoneyType + "'"
        + ", cpOrderMoney='" + cpOrderMoney + "'"
        + ", roleId='" + roleId + "'"
        + ", roleLevel='" + roleLevel + "'"
        + ", roleServiceId='" + roleServiceId + "'"
        + ", roleServiceName='" + roleServiceName + "'"
        + ", roleName='" + roleName + "'"
        + ", other='" + other + "'"
        + ", checkTimes=" + checkTimes
        + ", xxx='" + xxx + "'"
        + ", true_money='" + true_money + "'"
        + ", discount_money='" + discount_money + "'"
        + "}";
  }
}
