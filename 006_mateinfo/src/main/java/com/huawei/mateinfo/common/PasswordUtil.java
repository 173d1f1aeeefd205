package com.huawei.mateinfo.common;

/**
 * 加解密工具类
 */
public class PasswordUtil {


    /**
     * 默认路径解密
     * @param raw 被解密字符串
     * @return String 解密后字符串
     */
    public static String decrypt(String raw) {
        return com.huawei.mateinfo.ipa.common.utils.PasswordUtil.decrypt(raw);
    }
    /**
     * 解密方法
     *
     * @param raw 被解密字符串
     * @param keyPath key文件存放路径
     * @return String 解密后字符串
     */
    public static String decrypt(String raw, String keyPath){
        return com.huawei.mateinfo.ipa.common.utils.PasswordUtil.decrypt(raw, keyPath);
    }

    /**
     * 默认路径加密
     * @param plain 待加密字符串
     * @return String 加密后密文
     */
    public static String encrypt(String plain) {
        return com.huawei.mateinfo.ipa.common.utils.PasswordUtil.encrypt(plain);
    }
    /**
     * 加密方法
     *
     * @param plain 待加密字符串
     * @param keyPath key文件存放路径
     * @return String 加密后密文
     */
    public static String encrypt(String plain, String keyPath){
        return com.huawei.mateinfo.ipa.common.utils.PasswordUtil.encrypt(plain, keyPath);
    }

    /**
     * 自动生成随机密码
     * @return String 随机密码
     */
    public static String generateRandomPassword() {
        return com.huawei.mateinfo.ipa.common.utils.PasswordUtil.generateRandomPassword();
    }

}
