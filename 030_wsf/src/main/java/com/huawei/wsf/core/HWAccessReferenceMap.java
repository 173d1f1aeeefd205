/*
 * Hands out random indirect keys for objects and maps them back, through one ESAPI
 * RandomAccessReferenceMap that the first public call creates. The map field is read and set under
 * a static lock, and a set takes effect only while the field is still null. So two threads racing
 * past the null check end up sharing whichever map was stored first. Lookups and removals of
 * unknown entries turn the library's AccessControlException into null.
 */
package com.huawei.wsf.core;

import org.owasp.esapi.AccessReferenceMap;
import org.owasp.esapi.errors.AccessControlException;
import org.owasp.esapi.reference.RandomAccessReferenceMap;

/**
 * 安全的对象引用类
 * 
 */
public class HWAccessReferenceMap
{
    /**
     * Static, so all instances contend on this one lock even though each instance has its own map.
     */
    private static final Object LOCK = new Object();
    
    /**
     * 维护一个对象的引用
     */
    private AccessReferenceMap<String> accessReferenceMap;
    
    private AccessReferenceMap<String> getAccessReferenceMap()
    {
        synchronized (LOCK)
        {
            return accessReferenceMap;
        }
    }
    
    private void setAccessReferenceMap(AccessReferenceMap<String> accessReferenceMap)
    {
        synchronized (LOCK)
        {
            // Once a map exists, later calls are ignored, which keeps keys already handed out
            // resolvable.
            if (this.accessReferenceMap == null)
            {
                this.accessReferenceMap = accessReferenceMap;
            }
        }
    }
    
    /**
     * 为直接对象生成一个间接引用
     * 
     * @param <t>
     *            类
     * @param obj
     *            直接返回对象
     * @return 返回新的该对象引用
     */
    public <T> String addObject(T obj)
    {
        if (null == getAccessReferenceMap())
        {
            setAccessReferenceMap(new RandomAccessReferenceMap());
        }
        return getAccessReferenceMap().addDirectReference(obj);
    }
    
    /**
     * 移除引用
     * 
     * @param <t>
     *            类
     * @param obj
     *            要移除的对象引用
     * @return 被移除对象的间接引用
     */
    public <T> String removeObject(T obj)
    {
        if (null == getAccessReferenceMap())
        {
            setAccessReferenceMap(new RandomAccessReferenceMap());
        }
        try
        {
            return getAccessReferenceMap().removeDirectReference(obj);
        }
        catch (AccessControlException e)
        {
            return null;
        }
    }
    
    /**
     * 返回Object
     * 
     * @param key
     * @return
     */
    public Object getObject(String key)
    {
        if (null == getAccessReferenceMap())
        {
            setAccessReferenceMap(new RandomAccessReferenceMap());
        }
        try
        {
            return getAccessReferenceMap().getDirectReference(key);
        }
        catch (AccessControlException e)
        {
            // An unknown key gives null, which removeObjectByKey relies on.
            return null;
        }
    }
    
    /**
     * 根据key去引用中移除对象
     * 
     * @param key
     * @return
     */
    public boolean removeObjectByKey(String key)
    {
        // With no map yet there is nothing to remove, so this returns false without creating one.
        if (null != getAccessReferenceMap() && null != getObject(key))
        {
            // The object is looked up again by key and removed by value; removeObject swallows
            // failure, so true is returned once the key has resolved.
            removeObject(getObject(key));
            return true;
        }
        return false;
    }
    
    /**
     * 由基类获取key
     * 
     * @param <t>
     * @param obj
     * @return key值
     */
    public <T> String getKey(T obj)
    {
        if (null == getAccessReferenceMap())
        {
            setAccessReferenceMap(new RandomAccessReferenceMap());
        }
        return getAccessReferenceMap().getIndirectReference(obj);
    }
}
