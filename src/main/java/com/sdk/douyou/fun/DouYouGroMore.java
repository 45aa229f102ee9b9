/*
 * Keeps one lazily created instance that forwards ad show and close calls to a plugin loaded by
 * class name. If loading returns null, it uses DouYouGroMoreAdapter instead. init must run first;
 * until then the forwarding methods do nothing.
 */
package com.sdk.douyou.fun;

import com.sdk.douyou.adapter.DouYouGroMoreAdapter;
import com.sdk.douyou.listen.DYGroMore;

public class DouYouGroMore {
    private DYGroMore groMorePlugin;

    private DouYouGroMore() {
        //空构造
    }

    //延时持有
    private static class Instance {
        /**
         * The holder class is initialized on the first getInstance call, so the instance is
         * created lazily and class initialization runs it only once.
         */
        public final static DouYouGroMore instance = new DouYouGroMore();
    }

    public static DouYouGroMore getInstance() {
        return Instance.instance;
    }


    public void init() {

        groMorePlugin = (DYGroMore) DouyouPluginFactory.getInstance().initPlugin("com.sdk.douyou.gromoresdk.ThirdGromore");
        if (groMorePlugin == null) {
            groMorePlugin = new DouYouGroMoreAdapter();
        }
    }

    public void showGroMoreAD(String cpAdOrderId, String uid, String roleId) {
        if (groMorePlugin != null) {
            groMorePlugin.showGroMoreAD(cpAdOrderId, uid, roleId);
        }
    }

    public void closeGroMoreAD() {
        if (groMorePlugin != null) {
            groMorePlugin.closeGroMoreAD();
        }
    }

}
