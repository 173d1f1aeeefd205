package com.huawei.wsf.core;

import org.owasp.esapi.ESAPI;
import org.owasp.esapi.Randomizer;
import org.owasp.esapi.errors.EncryptionException;

/**
 * 随机工具类
 * 
 */
public final class HWRandomizer
{
    private HWRandomizer()
    {
    }
    
    /**
     * 获取ESAPI提供的随机工具
     * 
     * @return
     */
    private static Randomizer getRandomizer()
    {
        // Every call looks up the randomizer ESAPI has configured; nothing is cached here.
        return ESAPI.randomizer();
    }
    
    /**
     * 获取特定字符集中的字符串
     * 
     * @param length 字符串长度
     * @param characterSet 字符集
     * @return 生成的随机字符串
     */
    public static String getRandomString(int length, char[] characterSet)
    {
        return getRandomizer().getRandomString(length, characterSet);
    }
    
    /**
     * 获取一个随机布尔值
     * 
     * @return true或false
     */
    public static boolean getRandomBoolean()
    {
        return getRandomizer().getRandomBoolean();
    }
    
    /**
     * 提供一个随机整数
     * 
     * @param min 最下边界
     * @param max 上边界
     * @return 随机整数值
     */
    public static int getRandomInteger(int min, int max)
    {
        // The range is delegated unchanged to the ESAPI randomizer.
        return getRandomizer().getRandomInteger(min, max);
    }
    
    /**
     * 获取随机长整型值
     * 
     * @return 随机长整型值
     */
    public static long getRandomLong()
    {
        return getRandomizer().getRandomLong();
    }
    
    /**
     * 获取一个随机浮点值
     * 
     * @param min 最下边界
     * @param max 上边界
     * @return 范围内的浮点值
     */
    public static float getRandomFloat(float min, float max)
    {
        // Maps float to the library's getRandomReal.
        return getRandomizer().getRandomReal(min, max);
    }
    
    /**
     * 获取随机文件名
     * 
     * @param extension 扩展名
     * @return 随机文件名
     */
    public static String getRandomFilename(String extension)
    {
        return getRandomizer().getRandomFilename(extension);
    }
    
    /**
     * 生成随机128位的GUID
     * 
     * @return 随机GUID值
     */
    public static String getRandomGUID()
    {
        try
        {
            return getRandomizer().getRandomGUID();
        }
        catch (EncryptionException e)
        {
            throw new IllegalStateException(e);
        }
    }
    
    /**
     * 返回随机字节数组
     * 
     * @param length 随机字节的数量
     * @return 随机字节数组
     */
    public static byte[] getRandomBytes(int length)
    {
        // getSalt uses this, so its quality decides the quality of the salt.
        return getRandomizer().getRandomBytes(length);
    }
}
