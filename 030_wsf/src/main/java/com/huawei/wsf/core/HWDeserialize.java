/*
 * Reads one object through SecureObjectInputStream, given the class whitelist, and closes that
 * stream when done. An I/O error or an unresolvable class yields null.
 */
package com.huawei.wsf.core;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class HWDeserialize {
    private HWDeserialize() {

    }
    /**
     * 安全反序列化
     *
     * @param inputStream 需要反序列化的流
     * @param whitelistClassList 允许反序列化的类白名单
     * @return Object 反序列化出来的对象，失败时返回null
     */
    public static Object secureDeserialzie(InputStream inputStream, List<String> whitelistClassList) {
        try (SecureObjectInputStream objectInStream = new SecureObjectInputStream(inputStream, whitelistClassList);) {
            return objectInStream.readObject();
        } catch (IOException | ClassNotFoundException e) {
            return null;
        }

    }
}
