/*
 * Loads a classpath resource and returns it either as UTF-8 text or as an object bound by Jackson.
 * Both methods resolve the path with Class.getResourceAsStream, so a path without a leading slash
 * is looked up relative to this class's package, and both log an IOException before rethrowing it
 * unchanged.
 */
package com.huawei.us.kcms.common.base.util;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 将json文件内容读取成字符串, 或者直接转换成对象返回的工具类
 */
public class JsonUtils {

    private static final Logger log = LoggerFactory.getLogger(JsonUtils.class);

    /**
     * One mapper is shared by every call and is never reconfigured here.
     */
    private static final ObjectMapper OBJECT_MAPPER = new ObjectMapper();

    /**
     * 将json文件内容读取成为字符串
     * @param resPath 配置文件所在路径(相对或绝对路径)
     * @return json文件内容
     * @throws IOException io异常
     */
    public static String jsonFileToString(String resPath) throws IOException {
        // Both the stream and its reader are closed by try-with-resources, even when reading
        // fails.
        try (InputStream inputStream = JsonUtils.class.getResourceAsStream(resPath);
             Reader reader = new InputStreamReader(inputStream, StandardCharsets.UTF_8)) {
            int bufferSize = 1024;
            char[] buffer = new char[bufferSize];
            StringBuilder out = new StringBuilder();

            while (true) {
                // read returns -1 at end of stream; a 2500-char file arrives as 1024, 1024 and 452
                // chars before that.
                int rsz = reader.read(buffer, 0, buffer.length);
                if (rsz < 0) {
                    break;
                }
                out.append(buffer, 0, rsz);
            }

            return out.toString();
        } catch (IOException e) {
            log.error("read json from file failed", e);
            throw e;
        }
    }

    /**
     * 将json文件内容读成对象返回
     * @param resPath 配置文件所在路径
     * @param tClass 要读取到对象的class
     * @param <T> 要读取返回的类型
     * @return 读出的对象
     * @throws IOException 读文件异常
     */
    public static <T> T jsonFileToObj(String resPath, Class<T> tClass) throws IOException {
        try (InputStream inputStream = JsonUtils.class.getResourceAsStream(resPath)) {
            return OBJECT_MAPPER.readValue(inputStream, tClass);
        } catch (IOException e) {
            log.error("read json from file and to obj failed", e);
            throw e;
        }
    }

}
