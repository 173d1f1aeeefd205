/*
 * Reads a stream fully into memory under a byte ceiling, copying in 512-byte chunks and closing
 * both streams whatever the outcome.
 */
package com.huawei.security.validator.util;

import com.huawei.security.validator.exception.ParseRequestDataException;
import com.huawei.security.validator.log.WSFValidatorLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.slf4j.Logger;

/**
 * 流工具类
 *
 */
public final class StreamUtil {
    private static final int BUFFER = 512;
    private static final Logger LOG = WSFValidatorLog.getLogger();

    private StreamUtil() {
    }

    /**
     * 输入流读取字节
     *
     * @param input 输入流
     * @param byteCount 流的字节大小限制
     * @return 流的字节数组
     * @throws IOException IO 异常
     * @throws ParseRequestDataException 解析请求数据异常
     */
    public static byte[] readBytes(InputStream input, long byteCount) throws IOException, ParseRequestDataException {
        // Exceptions from copy propagate, so a partial array is never returned.
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        copy(input, output, byteCount);
        return output.toByteArray();
    }

    /**
     * 拷贝流数据
     *
     * @param input 输入
     * @param output 输出
     * @param byteCount 流的字节大小限制
     * @return 拷贝流数据的字节大小
     * @throws IOException IO 异常
     * @throws ParseRequestDataException 解析请求数据异常
     */
    public static int copy(InputStream input, OutputStream output, long byteCount)
        throws IOException, ParseRequestDataException {
        if (input == null || output == null) {
            LOG.error("[WSF-ParamValidate] The InputStream or OutputStream is null.");
            throw new ParseRequestDataException("The InputStream or OutputStream is null.");
        }

        // The running total is checked before each chunk is written, so output never holds more
        // than byteCount bytes. Example: byteCount 1000 with reads of 512 bytes gives 512, then
        // 1024, which throws after 512 bytes were written. A total exactly equal to byteCount
        // passes. byteCount 0 rejects any byte, while an empty stream returns 0.
        byte[] buffer = new byte[BUFFER];
        int count = 0;
        int totalSize = 0;

        try {
            while ((count = input.read(buffer, 0, BUFFER)) != -1) {
                totalSize += count;
                if (totalSize > byteCount) {
                    LOG.error("[WSF-ParamValidate] InputStream size is lager than maxsize of config.");
                    throw new ParseRequestDataException("InputStream size is lager than maxsize of config.");
                }
                output.write(buffer, 0, count);
            }
        } finally {
            // Both streams are closed on success and on failure, so callers cannot reuse them.
            // Close errors are only logged.
            try {
                input.close();
            } catch (IOException ex) {
                LOG.error("[WSF-ParamValidate] Close inputStream error.");
            }
            try {
                output.close();
            } catch (IOException ex) {
                LOG.error("[WSF-ParamValidate] Close outputStream error.");
            }
        }
        return totalSize;
    }
}
