/*
 * Stand-in for GDT's typed action helpers (com.qq.gdt.action.ActionUtils): each one is logged as
 * an action through GDTAction.logAction.
 */
package com.qq.gdt.action;

/**
 * Fields go into the action name here; GDT's helpers send them as separate parameters.
 */
public class ActionUtils {

    public static void onRegister(String method, boolean isSuccess) {
        GDTAction.logAction("REGISTER method=" + method + " success=" + isSuccess);
    }

    public static void onPurchase(String type, String name, String id, int num, String channel,
                                  String currency, int value, boolean isSuccess) {
        GDTAction.logAction("PURCHASE " + type + "/" + name + "/" + id + " x" + num + " channel=" + channel
                + " " + value + " " + currency + " success=" + isSuccess);
    }

    public static void onCreateRole(String roleName) {
        GDTAction.logAction("CREATE_ROLE " + roleName);
    }

    public static void onUpdateLevel(int level) {
        GDTAction.logAction("UPDATE_LEVEL " + level);
    }
}
