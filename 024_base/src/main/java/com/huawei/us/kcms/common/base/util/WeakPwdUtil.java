/*
 * Checks whether a password appears in a weak-password list read from a JSON file. The list is
 * cached under the single key DEFAULT_NAME; a lookup that finds no entry or an empty one rereads
 * the file, and only a non-empty result is stored, so an unreadable or empty file is retried on
 * every check. The file is weakpassword.json inside the directory named by the XMS_WEAKPWD_PATH
 * environment variable.
 */
package com.huawei.us.kcms.common.base.util;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.huawei.us.common.file.UsFileUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 校验密码强弱
 */
public class WeakPwdUtil {

    private static final Logger log = LoggerFactory.getLogger(WeakPwdUtil.class);

    public static final String DEFAULT_NAME = "weakPwd";

    private static final Map<String, List<String>> WEEK_PWD_CACHE = new ConcurrentHashMap<>();

    public static final String XMS_WEAK_PASSWORD_DIR = "XMS_WEAKPWD_PATH";

    /**
     * 弱口令文件
     */
    private static final String XMS_WEAK_PASSWORD_FILE_NAME = "weakpassword.json";
    private static final ObjectMapper OBJECT_MAPPER = new ObjectMapper();

    public static boolean checkWeakPwd(String password) {
        List<String> weakPwdList = getWeakPwdsSet();
        // Matching is exact and case-sensitive, through equals on each list entry.
        return weakPwdList.contains(password);
    }

    public static void reSetCache() {
        // Storing an empty list rather than removing the key still forces the next check to reload
        // the file.
        WEEK_PWD_CACHE.put(DEFAULT_NAME, new ArrayList<>());
    }

    private static List<String> getWeakPwdsSet() {
        List<String> weakPwdList = WEEK_PWD_CACHE.get(DEFAULT_NAME);
        if (null == weakPwdList || weakPwdList.size() == 0) {
            log.info("read weakPwd from file.");
            weakPwdList = readWeakPwdFile();

            if (null == weakPwdList || weakPwdList.size() == 0) {
                log.error("The file is empty.");
                // A fresh empty list means every password is reported as not weak.
                return new ArrayList<>();
            }

            WEEK_PWD_CACHE.put(DEFAULT_NAME, weakPwdList);
        }

        return weakPwdList;
    }

    private static List<String> readWeakPwdFile() {
        String dir = System.getenv(XMS_WEAK_PASSWORD_DIR);
        if (StringUtils.isNotEmpty(dir)) {
            String path = dir + File.separator + XMS_WEAK_PASSWORD_FILE_NAME;
            try (InputStream inputStream = UsFileUtils.getFileInputStream(path)) {
                byte[] buffer = new byte[1024];
                ByteArrayOutputStream weakPwdJson = new ByteArrayOutputStream();
                int len;
                while ((len = inputStream.read(buffer)) != -1) {
                    weakPwdJson.write(buffer, 0, len);
                }
                // The whole file is buffered as bytes, decoded as UTF-8, then parsed as a JSON
                // array into a list.
                return OBJECT_MAPPER.readValue(weakPwdJson.toString(StandardCharsets.UTF_8.name()), List.class);
            } catch (IOException e) {
                log.error("Read weak password file error!");
            }
        }

        // null covers both an unset variable and a read or parse failure, since Jackson parse
        // errors are IOExceptions.
        return null;
    }

}
