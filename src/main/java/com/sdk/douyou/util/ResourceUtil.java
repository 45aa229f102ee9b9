/*
 * Turns resource names into ids at run time. Each helper fixes one resource type, and all of them
 * search the host app's own package.
 */
package com.sdk.douyou.util;

import android.content.Context;

/**
 * 按名称获取资源id（SDK没有R类，资源在运行时按名称和类型查找）
 */
public class ResourceUtil {

    public static int getLayoutId(Context context, String name) {
        return getIdentifier(context, name, "layout");
    }

    public static int getId(Context context, String name) {
        return getIdentifier(context, name, "id");
    }

    public static int getDrawableId(Context context, String name) {
        return getIdentifier(context, name, "drawable");
    }

    public static int getColorId(Context context, String name) {
        return getIdentifier(context, name, "color");
    }

    public static int getStyleId(Context context, String name) {
        return getIdentifier(context, name, "style");
    }

    public static int getStringId(Context context, String name) {
        return getIdentifier(context, name, "string");
    }

    public static int getAnim(Context context, String name) {
        return getIdentifier(context, name, "anim");
    }

    public static int getDimens(Context context, String name) {
        return getIdentifier(context, name, "dimen");
    }

    private static int getIdentifier(Context context, String name, String type) {
        // Returns 0 when no resource of that name and type exists, and 0 is not a valid id, so
        // callers should check for it before inflating or looking up views.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
