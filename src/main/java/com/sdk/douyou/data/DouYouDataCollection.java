package com.sdk.douyou.data;

import com.sdk.douyou.bean.RoleInfoBean;

/**
 * Keeps the last role the game reported, for the attribution plugins to read.
 */
public class DouYouDataCollection {
    private static DouYouDataCollection instance;
    private RoleInfoBean roleInfoBean;

    public static DouYouDataCollection getInstance() {
        if (instance == null) {
            instance = new DouYouDataCollection();
        }
        return instance;
    }

    public RoleInfoBean getRoleInfoBean() {
        return roleInfoBean;
    }

    public void setRoleInfoBean(RoleInfoBean roleInfoBean) {
        this.roleInfoBean = roleInfoBean;
    }
}
