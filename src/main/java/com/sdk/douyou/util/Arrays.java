package com.sdk.douyou.util;

/**
 * 阿拉数组逻辑
 */
public class Arrays {

    /**
     * 判断数组是否包含元素
     *
     * @param array   待判断数组
     * @param element 待判断元素
     * @return 包含返回true 否则返回false
     */
    public static boolean contain(Object[] array, Object element) {
        if (array == null || array.length == 0) {
            return false;
        }
        for (Object ele : array) {
            if (ele.equals(element)) {
                return true;
            }
        }
        return false;
    }
}
