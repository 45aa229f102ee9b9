package com.sdk.douyou.listen;

/**
 * Alipay payment callback slot of PaymentDialog; nothing is called on it.
 */
public interface ZfbPaymentInterface {
}
