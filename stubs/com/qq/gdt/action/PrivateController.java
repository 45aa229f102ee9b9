/*
 * Stand-in for the GDT conversion-tracking privacy hook (com.qq.gdt.action.PrivateController):
 * the app overrides it to say whether phone state may be read and which device id to use instead.
 */
package com.qq.gdt.action;

public abstract class PrivateController {

    public boolean isCanUsePhoneState() {
        return true;
    }

    public String getDevImei() {
        return "";
    }
}
