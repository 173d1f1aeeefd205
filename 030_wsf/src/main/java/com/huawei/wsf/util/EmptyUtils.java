package com.huawei.wsf.util;

import java.util.List;

/**
 * 判空工具类
 * 
 */
public final class EmptyUtils
{
    private EmptyUtils()
    {
    }
    
    /**
     * 字符串是否为空
     * 
     * @param value 字符串
     * @return null或长度为0时返回true
     */
    public static boolean isEmpty(String value)
    {
        // Only null or length 0 count; " " is not empty.
        return value == null || value.isEmpty();
    }
    
    /**
     * 列表是否为空
     * 
     * @param list 列表
     * @return null或没有元素时返回true
     */
    public static boolean isEmpty(List<?> list)
    {
        // Null and a list with no elements are treated alike.
        return list == null || list.isEmpty();
    }
}
